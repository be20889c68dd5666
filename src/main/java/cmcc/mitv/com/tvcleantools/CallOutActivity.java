/*
 * Places an outgoing call to the "phone" and "contactId" extras and shows its progress. onCreate
 * runs init, which binds the views and starts the log, then runs call. call registers the
 * call-state listener and dials through callOutId. The dial callback stores the returned call id
 * in mSession, and hang-up and DTMF later use that id. As on the incoming screen, each event is
 * appended to a StringBuffer and the full text is redrawn on the UI thread. A remote hangup, the
 * back action or onDestroy unregisters the listener.
 */
package cmcc.mitv.com.tvcleantools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.voip.sdk.api.CMImsManager;
import com.mobile.voip.sdk.api.utils.MyLogger;
import com.mobile.voip.sdk.callback.VoIP;
import com.mobile.voip.sdk.callback.VoIPDialCallBack;

public class CallOutActivity extends Activity {
    private static final MyLogger logger = MyLogger.getLogger("CallOutActivity");
    private TextView textView;
    private String phone;
    private String contactId;
    /**
     * Both extras are passed on to callOutId, contactId first and phone second.
     */
    public static void startActivity(Context context, String phone, String contactId){
        Intent intent = new Intent(context, CallOutActivity.class);
        intent.putExtra("phone",phone);
        intent.putExtra("contactId",contactId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callout);
        init();

        // The order matters: init must come before call, because callbacks append to stringBuffer
        // and postShow reads textView, and both are set up in init.
        call();
    }

    private EditText etKeycode;

    public void init(){

        textView = (TextView) findViewById(R.id.text1);
        // etKeycode supplies the key that sendDTMF reads at click time.
        etKeycode = (EditText) findViewById(R.id.et_key);
        phone = getIntent().getStringExtra("phone");
        contactId = getIntent().getStringExtra("contactId");
        stringBuffer = new StringBuffer();
        stringBuffer.append("正在呼叫："+phone+"    "+contactId+"\n");
        postShow();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CMImsManager.getInstance().removeCallStateListener(listener);
    }

    private StringBuffer stringBuffer;
    private void postShow(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.setText(stringBuffer.toString());
            }
        });
    }

    public void call(){

        // This is kept in the field so that finishSelf and onDestroy remove the same instance that
        // was added.
        listener = new VoIP.OnCallStateListener(){

            @Override
            public void onCallProceeding() {
                stringBuffer.append("onCallProceeding："+"\n");
                postShow();
            }

            @Override
            public void onCallAlerting() {
                stringBuffer.append("onCallAlerting："+"\n");
                postShow();
            }

            @Override
            public void onCallAnswered() {
                stringBuffer.append("onCallAnswered："+"\n");
                postShow();
            }

            @Override
            public void onMakeCallFailed(int type) {
                stringBuffer.append("onMakeCallFailed："+type+"\n");
                postShow();
            }

            @Override
            public void onCallReleased() {
                stringBuffer.append("onCallReleased："+"\n");
                postShow();
            }

            @Override
            public void onCallProceeding(int session) {
                stringBuffer.append("onCallProceeding："+"\n");
                postShow();
            }

            @Override
            public void onCallAlerting(int session) {
                stringBuffer.append("onCallAlerting："+session+"\n");
                postShow();

            }

            @Override
            public void onStopCallAlerting(int session) {
                stringBuffer.append("onStopCallAlerting："+session+"\n");
                postShow();
            }

            @Override
            public void onCallAnswered(int session, int callType) {
                stringBuffer.append("onCallAnswered："+session+" "+callType+"\n");
                postShow();
            }

            @Override
            public void onCallForward(int session) {
                stringBuffer.append("onCallForward："+session+"\n");
                postShow();
            }

            @Override
            public void onLogout() {
                stringBuffer.append("onLogout："+"\n");
                postShow();
            }

            @Override
            public void onRecvHangup(int session, int code, String msg) {
                // A remote hangup appends nothing to the log. It logs the session, code and
                // message, then closes the screen.
                logger.i("onRecvHangup："+session +" "+code+" "+msg);
                finishSelf();
            }

            @Override
            public void onReceiveCallSwitch(int session) {
                stringBuffer.append("onReceiveCallSwitch："+"\n");
                postShow();
            }

            @Override
            public void onCallReBuildResult(int session, int callType) {
                stringBuffer.append("onCallReBuildResult："+session+"\n");
                postShow();
            }

            @Override
            public void onReceiveAudioData(byte[] data, int length) {
                stringBuffer.append("onReceiveAudioData："+"\n");
                postShow();
            }
        };
        // The listener is added before dialing, so state events raised once the call starts reach
        // it.
        CMImsManager.getInstance().addCallStateListener(listener);
        CMImsManager.getInstance().callOutId(contactId,phone, new VoIPDialCallBack() {
            @Override
            public void onHandleDialSuccess(int callId) {
                // Until this success arrives, mSession stays 0, so hang-up and DTMF pressed early
                // target session 0.
                stringBuffer.append("onHandleDialSuccess："+"session"+callId+"\n");
                mSession = callId;
                postShow();
            }

            @Override
            public void onHandleDialError(int errorCode) {
                // After a dial error mSession is left unchanged, so it stays 0 unless an earlier
                // success set it.
                stringBuffer.append("onHandleDialError："+errorCode+"\n");
                postShow();
            }
        });
    }

    private VoIP.OnCallStateListener listener;
    /**
     * Holds the call id from onHandleDialSuccess, and is 0 until then.
     */
    private int mSession = 0;

    /**
     * Hangs up whatever session mSession holds at the moment of the click.
     */
    public void action1v1Hang(View view){
        CMImsManager.getInstance().hangUpCall(mSession);
    }

    // maps the typed key to the SDK's DTMF key code
    public void sendDTMF(View view){
        // Examples: typing "5" sends 12 and "*" sends 17. Any text not listed, such as an empty
        // field or "12", leaves keyType at 0, and 0 is still sent.
        String key = etKeycode.getText().toString();
        int keyType = 0;
        if("0".equals(key)){
            keyType = 7;
        }else if("1".equals(key)){
            keyType = 8;
        }else if("2".equals(key)){
            keyType = 9;
        }else if("3".equals(key)){
            keyType = 10;
        }else if("4".equals(key)){
            keyType = 11;
        }else if("5".equals(key)){
            keyType = 12;
        }else if("6".equals(key)){
            keyType = 13;
        }else if("7".equals(key)){
            keyType = 14;
        }else if("8".equals(key)){
            keyType = 15;
        }else if("9".equals(key)){
            keyType = 16;
        }else if("#".equals(key)){
            keyType = 18;
        }else if("*".equals(key)){
            keyType = 17;
        }
        CMImsManager.getInstance().sendDTMF(mSession,keyType);
    }

    /**
     * The back button goes through finishSelf, so the listener is removed before the activity
     * finishes.
     */
    public void actionBack(View view){
        finishSelf();
    }


    /**
     * Removes the listener, as onDestroy does too. It is reached from actionBack or from a
     * remote hangup.
     */
    public void finishSelf(){
        CMImsManager.getInstance().removeCallStateListener(listener);
        finish();
    }

}

/*
 * Shows an incoming-call screen for the number passed in the "phone" extra. On creation it prints
 * the number and asks CMImsManager to look up the IMS contact, showing the result as a toast. It
 * also registers a call-state listener that appends each event to a StringBuffer and redraws the
 * whole text on the UI thread. Buttons pick up or hang up the call. A remote hangup or onDestroy
 * unregisters the listener, and the hangup path also closes the screen.
 */
package cmcc.mitv.com.tvcleantools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.voip.sdk.api.CMImsManager;
import com.mobile.voip.sdk.api.utils.MyLogger;
import com.mobile.voip.sdk.callback.QueryContactCallBack;
import com.mobile.voip.sdk.callback.VoIP;

public class CallInActivity extends AppCompatActivity {
    private static final MyLogger logger = MyLogger.getLogger("CallInActivity");
    private TextView textView;
    private String phone;
    /**
     * The number travels as the "phone" extra and is read back in init. A missing extra makes the
     * first line read "null".
     */
    public static void startActivity(Context context, String phone){
        Intent intent = new Intent(context, CallInActivity.class);
        intent.putExtra("phone",phone);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callin);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CMImsManager.getInstance().removeCallStateListener(listener);
    }

    /**
     * Holds the whole event log for the life of the screen. Its appends are synchronized, and
     * every postShow redraws the full buffer, so the text only grows.
     */
    private StringBuffer stringBuffer;
    /**
     * Callbacks call this from whatever thread the SDK uses, so the text is set on the UI thread.
     * The buffer is read when the Runnable runs, so several quick posts may each show the same
     * latest content.
     */
    private void postShow(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.setText(stringBuffer.toString());
            }
        });
    }
    /**
     * Must run after setContentView, because findViewById needs the layout. The buffer is created
     * before the listener exists, so no callback can append to a null buffer.
     */
    public void init(){

        textView = (TextView) findViewById(R.id.text1);
        phone = getIntent().getStringExtra("phone");
        stringBuffer = new StringBuffer();
        stringBuffer.append("来电号码："+phone+"\n");
        postShow();

        // Both outcomes are shown only as toasts through postText. Neither one adds to the
        // on-screen log.
        CMImsManager.getInstance().queryImsContact(phone, new QueryContactCallBack() {
            @Override
            public void onQueryFailed(int errorCode) {
                postText("查询失败-"+errorCode);
            }

            @Override
            public void onQuerySuccess(String imsNickname) {
                postText("查询成功-"+imsNickname);
            }
        });
        // The same instance is kept in the field so that finishSelf and onDestroy can pass it to
        // removeCallStateListener.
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

            // A remote hangup appends nothing and logs its details instead, then closes the
            // screen.
            @Override
            public void onRecvHangup(int session, int code, String msg) {
                logger.i("onRecvHangup："+session +" "+code+" "+msg);
                finishSelf();
            }

            @Override
            public void onCallReleased() {
                stringBuffer.append("onCallReleased");
                postShow();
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

            // Every audio callback adds a line and triggers a full redraw, whatever the length is.
            @Override
            public void onReceiveAudioData(byte[] data, int length) {
                stringBuffer.append("onReceiveAudioData："+"\n");
                postShow();
            }
        };
        // The listener stays registered until finishSelf or onDestroy removes it.
        CMImsManager.getInstance().addCallStateListener(listener);
    }

    /**
     * Passes session 0. The session numbers reported by the callbacks are not stored in this
     * class.
     */
    public void action1v1Hang(View view){
        CMImsManager.getInstance().hangUpCall(0);
    }

    public void action1v1Pick(View view){
        CMImsManager.getInstance().pickUpCall(0);
    }

    private void postText(final String text){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CallInActivity.this,text,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Unregisters before finishing, so later call events no longer reach this activity. onDestroy
     * removes the same listener again once the activity is torn down.
     */
    public void finishSelf(){
        CMImsManager.getInstance().removeCallStateListener(listener);
        finish();
    }

    private VoIP.OnCallStateListener listener;

}

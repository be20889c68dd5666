/*
 * Process-wide holder for five recording callbacks: buffer setup, record setup, reading audio, and
 * starting and stopping recording. getInstance creates the single instance lazily, and each
 * callback is stored and read through a plain getter and setter.
 */
package org.sysalia.voiceengine;

import org.sysalia.voiceengine.custom.api.InitBuffer;
import org.sysalia.voiceengine.custom.api.InitRecord;
import org.sysalia.voiceengine.custom.api.RecordAudio;
import org.sysalia.voiceengine.custom.api.StartRecording;
import org.sysalia.voiceengine.custom.api.StopRecording;

public class RecordManager {

    private InitBuffer initBuffer=null;
    private InitRecord initRecord=null;
    private RecordAudio recordAudio=null;
    private StartRecording startRecording=null;
    private StopRecording stopRecording=null;

    private static RecordManager recordManager = null;

    private RecordManager(){}

    /**
     * The second null check inside the class lock keeps two threads that both pass the first check
     * from creating two instances.
     */
    public static RecordManager getInstance(){
        if(recordManager == null) {
            synchronized (RecordManager.class){
                if(recordManager == null) {
                    recordManager = new RecordManager();
                }
            }
        }
        return recordManager;
    }

    /**
     * Each getter returns null until its setter is called, and passing null to a setter clears the
     * callback again.
     */
    public InitBuffer getInitBuffer() {
        return initBuffer;
    }

    public InitRecord getInitRecord() {
        return initRecord;
    }

    public RecordAudio getRecordAudio() {
        return recordAudio;
    }

    public StartRecording getStartRecording() {
        return startRecording;
    }

    public StopRecording getStopRecording() {
        return stopRecording;
    }

    public void setInitBuffer(InitBuffer initBuffer) {
        this.initBuffer = initBuffer;
    }

    public void setInitRecord(InitRecord initRecord) {
        this.initRecord = initRecord;
    }

    public void setRecordAudio(RecordAudio recordAudio) {
        this.recordAudio = recordAudio;
    }

    public void setStartRecording(StartRecording startRecording) {
        this.startRecording = startRecording;
    }

    public void setStopRecording(StopRecording stopRecording) {
        this.stopRecording = stopRecording;
    }
}

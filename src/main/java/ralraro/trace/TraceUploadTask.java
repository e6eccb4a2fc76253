/*
 * Runnable that uploads the logs written in a time window. Its constructors store the request
 * fields and normalise the window with initTime. start hands the task to the shared TaskExecutor,
 * and run later gets a report file for that window from LogTrace and sends it with
 * WnsUploader.uploadFile. The optional listener gets exactly one boolean: false when no usable
 * file was produced, or otherwise the upload result.
 */
package ralraro.trace;

import ralraro.log.LogTrace;
import ralraro.log.Logger;
import ralraro.shell.TaskExecutor;

import java.io.File;

public class TraceUploadTask implements Runnable {
    private long uin = 999;
    private String server;
    private String appKey;
    private long startTime = -1;
    private long endTime = -1;
    private int logLevel = -1;
    private long batchId=0;
    private String tag;

    private String reportType;
    private String sessionId;
    private UploadCallback listener;
    private String extra;

    /**
     * Creates the task and queues it at once; this form has no listener, report type or session
     * id, so those fields stay null.
     */
    public static void upload(long uin, String server, String appKey, long startTime,
                              long endTime, int logLevel, long batchId,String tag) {
        (new TraceUploadTask(uin, server, appKey, startTime, endTime, logLevel, batchId,tag)).start();
    }

    public static void upload(long uin, String server, String appKey, long startTime,
                              long endTime, int logLevel, String reportType, String sessionId,int context,String extra, long batchId,String tag,UploadCallback listener) {
        (new TraceUploadTask(uin, server, appKey, startTime, endTime, logLevel,reportType,sessionId,context,extra,batchId,tag, listener)).start();
    }

    public TraceUploadTask(long uin, String server, String appKey, long startTime,
                           long endTime, int logLevel, long batchId,String tag) {
        this.uin = uin;
        this.server = server;
        this.appKey = appKey;
        this.startTime = startTime;
        this.endTime = endTime;
        this.logLevel = logLevel;
        this.batchId=batchId;
        this.tag=tag;
        initTime();
    }

    /**
     * The level argument is accepted but not stored.
     */
    public TraceUploadTask(long uin, String server, String appKey, long startTime,
                           long endTime, int logLevel,String reportType, String sessionId,int level,String extra, long batchId,String tag,UploadCallback listener) {
        this.uin = uin;
        this.server = server;
        this.appKey = appKey;
        this.startTime = startTime;
        this.endTime = endTime;
        this.logLevel = logLevel;
        this.reportType=reportType;
        this.sessionId=sessionId;
        this.listener=listener;
        this.extra=extra;
        this.batchId=batchId;
        this.tag=tag;
        initTime();

    }

    /**
     * Turns the given times into a usable window. Example: startTime=5000, endTime=2000 swaps to
     * 2000..5000; both -1 becomes endTime=now and startTime=now-86,400,000, one day earlier.
     */
    private void initTime() {
        // The swap only happens when endTime is positive; a non-positive endTime is first replaced
        // by the current time further down.
        if(endTime > 0 && startTime > endTime) {
            long tmp = startTime;
            startTime = endTime;
            endTime = tmp;
        }
        if(endTime > System.currentTimeMillis())
            ;
        if(endTime <= 0) {
            endTime = System.currentTimeMillis();
        }

        // Runs after endTime is settled, so a missing start always means the 24 hours before the
        // final endTime.
        if(startTime <= 0) {
            startTime = endTime - 24 * 60 * 60 * 1000;
        }
    }

    
    public void start() {
        TaskExecutor.getInstance().execute(this);
    }

    
    public long getUin() {
        return uin;
    }

    
    public String getServer() {
        return server;
    }

    
    public String getAppKey() {
        return appKey;
    }

    
    public long getStartTime() {
        return startTime;
    }

    
    public long getEndTime() {
        return endTime;
    }
    
    public long getBatchId() {
        return batchId;
    }

    
    public String getTag() {
        return tag;
    }

    @Override
    public void run() {
        Logger.info("TraceSender", "BEGIN TraceUpload of " + getUin() + " with SERVER = " + server);
        // The file covers a span ending at endTime; Math.abs keeps the span positive even when a
        // positive startTime was kept that lies after a replaced endTime.
        File zipFile = LogTrace.prepareReportLogFileByTime(getEndTime(),Math.abs( getEndTime()-getStartTime()));
        Logger.info("TraceSender", String.format("Upload LogTime from [%s] to [%s]", LogTrace.printTimeStr(getEndTime()), LogTrace.printTimeStr(getStartTime())));
        // A null, missing or empty file ends the task here, reporting false to any listener
        // without contacting the server.
        if (zipFile == null || !zipFile.exists() || zipFile.length() == 0) {
            Logger.error("TraceSender", "END TraceUpload of " + getUin() + " With File Error : " + zipFile);
            if (listener != null)
                listener.onResult(false);
            return;
        }

        // Passes this task's batchId and tag; a batchId of 0 makes uploadFile pick one from the
        // current time.
        boolean result = WnsUploader.uploadFile(uin, getServer(), zipFile, reportType, sessionId,extra, getAppKey(), getBatchId(),getTag());
        if (listener != null)
            listener.onResult(result);
    }
}

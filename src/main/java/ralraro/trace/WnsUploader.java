/*
 * Uploads a file as a series of chunks, each wrapped in a JCE-encoded log report and posted over
 * HTTP. uploadFile reads the file, stops when the network type changes or a chunk fails, and
 * returns true only if every chunk went out. Each chunk goes through uploadChunk, then
 * postWithFallback, then postOnce. postOnce reads and updates the shared proxyMode, learned from
 * the first successful post. uploadFileAsync does the same work on the TaskExecutor and reports
 * through a callback.
 */
package ralraro.trace;

import QMF_LOG.LogInfo;
import QMF_LOG.WnsCmdReportLog;

import ralraro.buffer.ByteUtils;
import ralraro.network.NetworkType;
import ralraro.network.NetworkUtil;
import ralraro.log.LogTrace;
import ralraro.log.Logger;
import ralraro.packet.JceCodec;
import ralraro.request.LogReportRequest;
import ralraro.shell.HttpClient2;
import ralraro.shell.HttpClient2.ProxyConfig;
import ralraro.shell.HttpClient2.ProxyMode;
import ralraro.shell.TaskExecutor;

import com.tencent.base.util.IoUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class WnsUploader {
	/**
	 * Shared by all uploads and threads; it starts as NeverTry and is only changed from that
	 * state, to Direct or ViaProxy.
	 */
	private static volatile ProxyMode proxyMode = ProxyMode.NeverTry;

	 public static boolean uploadFile(long uin,
		      String server,File file,String reportType,
		      String sessionId,String extra,
		      String appKey,long batchId,String tag)
		  {
		    boolean result = false;
		    // A null, missing or empty file fails at once, with no network access.
		    if (file == null || !file.exists() || file.length() == 0) {
		      result = false;
		    } else {
		      // Chunks are 524,288 bytes. With full reads, a 1,200,000-byte file goes as chunks of
		      // 524,288, 524,288 and 151,424 bytes at offsets 0, 524,288 and 1,048,576.
		      int chunkSize = 1024 * 512;
		      long size = file.length();
		      BufferedInputStream bis = null;
		      // A batchId of 0 is replaced by the current Unix time in seconds, so all chunks of
		      // this upload share one batch id.
		      if(0==batchId){
		    	  batchId=System.currentTimeMillis() / 1000;
		      }
		      Logger.warn("WnsUploader", "upload batchId = " + batchId);
		      try {
		        long pos = 0L;
		        byte[] txtBuf = new byte[chunkSize];
		        int len = 0;
		        byte[] sendBuf = null;
		        boolean bContinued = true;
		        NetworkType initNetworkType = NetworkUtil.getNetworkType();
		        if (initNetworkType == null)
		          initNetworkType = NetworkType.NONE;
		        bis = new BufferedInputStream(new FileInputStream(file));
		        while ((len = bis.read(txtBuf, 0, txtBuf.length)) != -1)
		        {
		          // stop the upload when the network type changes
		          NetworkType curNetworkType = NetworkUtil.getNetworkType();
		          if (initNetworkType != curNetworkType) {
		            bContinued = false;
		            break;
		          }

		          // Copies into an array of exactly len bytes, because uploadChunk sends the whole
		          // array and the last chunk is usually shorter than the buffer.
		          sendBuf = new byte[len];
		          System.arraycopy(txtBuf, 0, sendBuf, 0, sendBuf.length);
		          // no backup server; appKey goes in the report's appKey
		          boolean ok = uploadChunk(server,null, uin, sendBuf, sendBuf.length
		            , reportType,sessionId,appKey,batchId, tag,size,pos);
		          // Any failed chunk aborts the whole upload with no retry; pos advances only
		          // after a chunk is sent, so it always holds the next chunk's offset.
		          if (!(ok))
		          {
		            bContinued = false;
		            break;
		          }

		          pos += len;
		        }
		        // True only when the loop reached end of file without a network change or failed
		        // chunk.
		        result = bContinued;
		      } catch (IOException e) {
		        LogTrace.autoTrace(8, "WnsUploader", "", e);
		        result = false;
		      } finally {
		        IoUtils.closeQuietly(bis);
		      }
		    }
		    return result;
		  }
	 /**
	  * Builds one report holding a single LogInfo with this chunk's bytes and offset, plus the
	  * total file size and batch id. offset and fileSize are cast to int, so values above
	  * Integer.MAX_VALUE wrap. Any exception is logged and turned into false.
	  */
	 private static boolean uploadChunk(String server, String backupServer, long uin,byte[] data,int dataLen,
			 String reportType,
		      String sessionId,String appKey,long batchId,String tag,long size,long posBegin)
		  {
		    boolean flag = false;
		    try {
		    	WnsCmdReportLog wnsCmdReport = new WnsCmdReportLog();
		        wnsCmdReport.logInfos= new ArrayList<LogInfo>();
		        LogInfo logInfo = new LogInfo();
		        logInfo.time =0;
		        logInfo.level =0;
		        logInfo.flags =0;
		        logInfo.logType = 0;
		        logInfo.fileName = "";
		        logInfo.data = data;
		        logInfo.offset = (int) posBegin;
		        wnsCmdReport.logInfos.add(logInfo);
		        wnsCmdReport.cmdType = 2;
		        wnsCmdReport.logCount = wnsCmdReport.logInfos.size();
		        wnsCmdReport.clientInfoStr = ByteUtils.bytesToString(wnsCmdReport.clientInfo);
		        wnsCmdReport.reportType=reportType;
		        wnsCmdReport.sessionId=sessionId;
		        wnsCmdReport.appKey=appKey;
		        wnsCmdReport.fileSize= (int) size;
		        wnsCmdReport.tag=tag;
		        wnsCmdReport.batchId=batchId;
		        
		      byte[] jce = JceCodec.encodeStruct(wnsCmdReport);
	
	
		      // The encoded report becomes the body of a log-report request for this uin, and its
		      // built packet is what gets posted.
		      LogReportRequest req = new LogReportRequest(uin, jce,true,false);
	
		      byte[] packet = req.buildPacket(0L, true);
		      flag = postWithFallback(server, backupServer, "POST", packet);
		    } catch (Exception e) {
		      LogTrace.autoTrace(8, "WnsUploader", "", e);
		    }
	
		    return flag;
	  	}


	  /**
	   * Tries url first, and ftl only if that failed and ftl is not null; uploadChunk is always
	   * called with a null backup here, so only the primary is tried.
	   */
	  private static boolean postWithFallback(String url, String ftl, String method, byte[] pkg)
	  {
	    boolean flag = postOnce(url, null, method, pkg);
	    if ((!(flag)) && (ftl != null)) {
	      flag = postOnce(ftl, null, method, pkg);
	    }
	    return flag;
	  }

	  /**
	   * Sends one request with 60,000 ms timeouts, going direct or through ProxyConfig.DEFAULT as
	   * proxyMode decides.
	   */
	  private static boolean postOnce(String url, String hostname, String method, byte[] pkg)
	  {
	    boolean flag = false;
	    switch (proxyMode) {
	    case Direct:
	      flag = HttpClient2.send(HttpClient2.buildRequest(url, method, pkg, false, null, 60000, 60000, hostname));
	      break;
	    case ViaProxy:
	      flag = HttpClient2.send(HttpClient2.buildRequest(url, method, pkg, false, ProxyConfig.DEFAULT, 60000, 60000, hostname));
	      break;
	    case NeverTry:
	      // first attempt decides whether later requests go direct or through the proxy
	      flag = HttpClient2.send(HttpClient2.buildRequest(url, method, pkg, false, null, 60000, 60000, hostname));
	      // Example: if the direct try succeeds, every later post goes direct. If it fails, a
	      // proxy is required and the proxied try succeeds, every later post uses the proxy.
	      // Otherwise the mode stays NeverTry and the next post probes again.
	      if (flag) {
	        proxyMode = ProxyMode.Direct;
	      }
	      else if ((NetworkUtil.isProxyRequired()) && 
	        (flag = HttpClient2.send(HttpClient2.buildRequest(url, method, pkg, false, ProxyConfig.DEFAULT, 60000, 60000, hostname))))
	      {
	        proxyMode = ProxyMode.ViaProxy;
	      }
	      break;
	    }

	    return flag;
	  }
	 /**
	  * Returns false when the file is invalid, after calling the callback once; otherwise queues
	  * the task and returns true.
	  */
	 public static boolean uploadFileAsync(long uin,String server,File file,String reportType,
			String sessionId,String appKey,
			String extra,UploadCallback callback)
		{
			boolean result=false;
		    if (file == null || !file.exists() || file.length() == 0)
		    {
		        result = false;
		        // On invalid input the callback runs on the caller's thread, before this method
		        // returns.
		        if(null!=callback)
		        {
		        	callback.onResult(result);
		        }
		        return result;
		    }

		    // Returning true means only that the task was queued; the real upload result reaches
		    // the callback later from UploadTask.run.
		    TaskExecutor.getInstance().execute(new UploadTask( uin,server,file, reportType,
		    		sessionId,appKey,extra,callback));
			return true;
		}
}

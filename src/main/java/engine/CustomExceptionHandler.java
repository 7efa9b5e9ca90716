/*
 * Captures the stack trace of an uncaught throwable as text, posts it to a configured URL as a
 * UTF-8 form with the user key, game version and metadata entries, then passes the throwable to
 * the handler that was the default at construction. URL is static and set by every constructor
 * call, so the last instance built decides where all reports go, including those from the public
 * static sendToServer. Nothing is posted while URL is null.
 */
package engine;

import common.F;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
    private  static String URL = null;
    /**
     * Captured once in the constructor; uncaughtException forwards to it only after the report
     * thread has finished.
     */
    private Thread.UncaughtExceptionHandler defaultUEH;

    public CustomExceptionHandler(String url) {
    	URL  = url;
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    private static void sendToServer(final String stacktrace) {
    	 if(URL!=null){
	        ArrayList<String> results = new ArrayList<String>();
	    	
	    	HashMap<String, String> logInfoMap = MetaData.getInfo();
	  
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        
	        // userKey is added only when present; stacktrace and game_version are always sent.
	        if (GameActivity.game.getUserKey() != null){
	        	nameValuePairs.add(new BasicNameValuePair("userKey", GameActivity.game.getUserKey()));
	        }
            nameValuePairs.add(new BasicNameValuePair("stacktrace", stacktrace));
            nameValuePairs.add(new BasicNameValuePair("game_version", GameActivity.getVersion()));
            
            results.add("stacktrace="+URLEncoder.encode(stacktrace));
	    	
            // Metadata entries follow the fixed fields, so a metadata key named stacktrace would
            // appear twice in the form.
            for (String key : logInfoMap.keySet()) {
            	nameValuePairs.add(new BasicNameValuePair(key, logInfoMap.get(key)));
            	results.add(key+"="+URLEncoder.encode(logInfoMap.get(key)));
	    	}

            DefaultHttpClient client = new DefaultHttpClient();

            HttpPost post = new HttpPost(URL);
            // Failures here are only logged, and the status bar message shows only after execute
            // returns, whatever the HTTP status.
            try {
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
				client.execute(post);
				
				GameActivity.showMessageInStatusbar("Game crashed! Bug report is sent to dev team. Keep on playing in the meantime!");
			
			} catch (Exception e) {
				F.debug(e);
			} 
            client.getConnectionManager().shutdown();
    	 }
    }
    
    /**
     * Each frame becomes a line such as "   at a.B.run(B.java:42)"; an empty array still posts an
     * empty trace, on the caller's thread.
     */
    public static void sendToServer(StackTraceElement[] trace){
    	String stacktrace = "";
    	for(StackTraceElement elem:trace){
    		stacktrace += "   at "+elem.getClassName()+"."+elem.getMethodName()+"("+elem.getFileName()+":"+elem.getLineNumber()+")\n";
    	}
    	sendToServer(stacktrace);
    	
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
    	String stacktrace;
    	PrintWriter pw;
    	StringWriter sw = new StringWriter();
        pw = new PrintWriter(sw);
        // Printing into a StringWriter keeps the whole trace, cause chain included, as one string.
        e.printStackTrace(pw);
        stacktrace = sw.toString();
        pw.close();
        
        F.debug(e);
		
		System.out.println("error!!!!!!!! e = "+e+", stacktrace = "+stacktrace);
		// Sent from a thread of its own, as the UI thread may not use the network, and waited for,
		// so the report is out before the earlier handler ends the process.
		Thread report = new Thread() {
			public void run() {
				if (URL != null) sendToServer(stacktrace);
			}
		};
		report.start();
		try {
			report.join();
		} catch (InterruptedException ie) {}

        defaultUEH.uncaughtException(t, e);
    }
}

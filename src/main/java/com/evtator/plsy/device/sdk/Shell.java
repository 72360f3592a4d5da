/*
 * Runs shell commands in one of three ways: directly through sh -c, through an evtator_client
 * binary found on the vendor or system partition, or by writing the command to a local TCP service
 * on port 23. The two client paths wrap the caller's command so that it first deletes a log file
 * in /data/local/tmp, sends stdout and stderr into it, makes it world-readable and runs sync. The
 * caller then reads back the tail of that log. Both client paths use the same log file name.
 */
package com.evtator.plsy.device.sdk;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

public class Shell {
    private static String TAG = "Shell";
    private static final String TEMP_DIR = "/data/local/tmp";

	/**
	 * Only standard output is captured, joined line by line with \n. With output_len > 0 the first
	 * output_len characters are kept, otherwise everything is kept. Example: output_len 5 with
	 * lines abc and def gives abc, then \nd, and the loop stops. Returns null if no input stream
	 * was obtained.
	 */
	public static String exec_cmd_foreground(String command,int output_len) throws IOException{
		String[] args={"sh","-c",command};
		String ret=null;
		Process proc = Runtime.getRuntime().exec(args);    //这句话就是shell与高级语言间的调用
		    //如果有参数的话可以用另外一个被重载的exec方法
		    //实际上这样执行时启动了一个子进程,它没有父进程的控制台
		    //也就看不到输出,所以我们需要用输出流来得到shell执行后的输出
		if(null!=proc )
		{
			InputStream inputstream = proc.getInputStream();
			if(null!=inputstream)
			{
				InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
				BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
			    String line = "";
			    StringBuilder stringbuilder = new StringBuilder("");
			    
			    int counter=0;
			    for(counter=0;(line = bufferedreader.readLine()) != null;counter++)
			    {
			    	
			    	// The separator is added in front of each line from the second one on, so it
			    	// counts toward the length limit.
			    	if(counter>0)
			    		line="\n"+line;
			    	if(output_len<=0){
			    		stringbuilder.append(line);
			    	}
			    	else {
			    		int need_read_len=(output_len-stringbuilder.length());
						if(line.length()>=need_read_len){
							stringbuilder.append(line.substring(0, need_read_len));
							break;
						}else{
							stringbuilder.append(line);
						}
					}
			    }
			    ret=stringbuilder.toString();
			    inputstream.close();
			}
			 // The exit is awaited only after the reading is done, and then the process is
			 // destroyed.
			 try {
					proc.waitFor();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				proc.destroy();
		}
	    return ret;
	}
	
	/**
	 * Returns an empty string when no client binary exists, when the exit code is not 0, when
	 * output_len is 0, or on I/O errors. With output_len > 0 the last output_len bytes of the log
	 * are returned; with a negative value the whole log is returned.
	 */
	public static String evtator_client_exec(String cmd,int output_len){
		String file_content="";
		String output_name=TEMP_DIR+File.separator+"evtator_client_out.log";
		String clean_cmd="rm -rf "+output_name+";";
		String log_cmd=";";
		// With output_len 0 the command is not redirected, so no log is written or read.
		if(output_len != 0){
			log_cmd=" >"+output_name+" 2>&1;chmod 777 "+output_name+";";
		}
		final String evtator_client="/system/vendor/bin/evtator_client";
		String bin=evtator_client;
		// The vendor copy is preferred and the system copy is the fallback.
		if(false==new File(evtator_client).exists()){//那厂商分区未找到，放到系统分区
		    bin="/system/bin/evtator_client";
			if(false==new File(bin).exists())
				bin=null;
		}
		if(bin == null){
			//no found ,just return
			return file_content;
		}

		File temp_dir=new File(TEMP_DIR);
		if(false==temp_dir.exists()){
			temp_dir.mkdirs();
		}

		// Order inside the quoted argument: delete the old log, run cmd, redirect output into the
		// log and chmod it, then sync before the log is read.
		String command=bin+" \"YOUR_EVTATOR_CLIENT_KEY "+clean_cmd+cmd+log_cmd+"sync;\"";
		Runtime runtime = Runtime.getRuntime();
		Process proc =null;
		try {
			String[] args={"sh","-c",command};
			proc = runtime.exec(args);
			try {
				int ret=proc.waitFor();
				if(0==ret){
					if(output_len != 0 && new File(output_name).exists()){//获取输出

						FileInputStream fis = new FileInputStream(output_name);
						// available() is taken as the file size. Example: a 100-byte log with
						// output_len 30 gives offset 70 and reads the last 30 bytes; output_len
						// 200 is clamped to 100 with offset 0.
						int file_len=fis.available();
						int offset=0;
						if(output_len>0){
							int need_read_len=output_len;
							if(need_read_len>file_len)
								need_read_len=file_len;
							offset=file_len-need_read_len;
							file_len=need_read_len;
						}
						byte[] buffer = new byte[file_len];
						fis.skip(offset);
						fis.read(buffer,0,file_len);
						fis.close();
						// The bytes are decoded with the platform default charset.
						file_content=new String(buffer);
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if(null != proc){
				proc.destroy();
			}
		}
		return file_content;
	}
	public static String send_cmd_to_evtator_server(String cmd) {
		String output=null;
		if(cmd!=null&&cmd.length()>0){
			Socket mSocket= null;
			try {
				mSocket = new Socket("127.0.0.1", 23);

				OutputStream os= mSocket.getOutputStream();
				os.write(cmd.getBytes());
				os.flush();

				mSocket.close();
			} catch (IOException e) {
			}
		}
		return output;
	}
	/**
	 * Wraps cmd the same way as evtator_client_exec, but the quoted argument goes to the socket
	 * server instead of a local binary, and no exit code is awaited.
	 */
	public static String evtator_client_exec_socket(String cmd,int output_len){
		String file_content="";
		String output_name=TEMP_DIR+File.separator+"evtator_client_out.log";
		String clean_cmd="rm -rf "+output_name+";";
		String log_cmd=";";
		if(output_len != 0){
			log_cmd=" >"+output_name+" 2>&1;chmod 777 "+output_name+";";
		}

		String evtator_client_arg = " \"YOUR_EVTATOR_CLIENT_KEY "+clean_cmd+cmd+log_cmd+"sync;\"";

		Log.d(TAG, "exec cmd " + cmd);

		File temp_dir=new File(TEMP_DIR);
		if(false==temp_dir.exists()){
			temp_dir.mkdirs();
		}

		// The previous log's timestamp (0 if there is no log) lets the read below tell a fresh log
		// from a stale one.
		long old_log_time=new File(output_name).lastModified();
		send_cmd_to_evtator_server(evtator_client_arg);

		if(output_len != 0){//获取输出

			File fd= new File(output_name);//need to exist check ,because of delay by socket
			// The log is read only if it exists and its modification time changed since the send.
			// Otherwise the result stays empty, because nothing here waits for the server to
			// finish. The tail rule matches evtator_client_exec.
			if (fd.exists() && fd.lastModified() != old_log_time) try {
				FileInputStream fis = new FileInputStream(output_name);
				int file_len=fis.available();
				int offset=0;
				if(output_len>0){
					int need_read_len=output_len;
					if(need_read_len>file_len)
						need_read_len=file_len;
					offset=file_len-need_read_len;
					file_len=need_read_len;
				}
				byte[] buffer = new byte[file_len];
				fis.skip(offset);
				fis.read(buffer,0,file_len);
				fis.close();

				file_content=new String(buffer);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (file_content!=null) {
			Log.d(TAG, file_content);
		}
		return file_content;
	}

}

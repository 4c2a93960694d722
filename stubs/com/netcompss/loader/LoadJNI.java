// Stand-in for the ffmpeg library's loader: hands the command on to the machine's ffmpeg (Debian's
// ffmpeg package), writes its output to the work folder's vk.log and ends that log with the exit
// status.
package com.netcompss.loader;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LoadJNI {

	public void run(String[] command, String workFolder, Context context)
			throws IOException, InterruptedException {
		File log = new File(workFolder, "vk.log");
		// Spawns the host ffmpeg; the real loader runs it through JNI.
		Process process = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(log).start();
		process.getOutputStream().close();
		int status = process.waitFor();
		FileWriter writer = new FileWriter(log, true);
		writer.write("ffmpeg exit status: " + status + "\n");
		writer.close();
	}
}

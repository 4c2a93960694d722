// Stand-in for the ffmpeg library's file helpers, working on the files that LoadJNI's stand-in
// writes.
package com.netcompss.ffmpeg4android;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class GeneralUtils {
	private static final String LICENSE = "license.lic";

	public static boolean checkIfFileExistAndNotEmpty(String path) {
		File file = new File(path);
		return file.exists() && file.length() > 0;
	}

	public static void copyFileToFolder(String filePath, String folderPath) throws IOException {
		File file = new File(filePath);
		Files.copy(file.toPath(), new File(folderPath, file.getName()).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
	}

	// "Finished OK" only when the log ends with ffmpeg's exit status 0; a missing log fails.
	public static String getReturnCodeFromLog(String logPath) {
		try {
			String log = new String(Files.readAllBytes(new File(logPath).toPath()),
					StandardCharsets.ISO_8859_1);
			if (log.endsWith("ffmpeg exit status: 0\n")) {
				return "Transcoding Status: Finished OK";
			}
		} catch (IOException e) {
		}
		return "Transcoding Status: Failed";
	}

	// Copies a licence file from the assets when they hold one and the work folder lacks it.
	public static void copyLicenseFromAssetsToSDIfNeeded(Activity act, String workFolder) {
		File license = new File(workFolder, LICENSE);
		if (license.exists()) {
			return;
		}
		try (InputStream in = act.getAssets().open(LICENSE)) {
			Files.copy(in, license.toPath());
		} catch (IOException e) {
			// the assets hold no licence file
		}
	}
}

/*
 * Copies the schedule assets and json folders into a gather folder, zips that folder to gather.zip
 * and posts the archive with a requestId form field. execute runs the copy and zip step first,
 * reads the whole zip into memory and uploads it. It reports the outcome to the listener whether
 * or not an exception occurred.
 */
package app.sync;

import app.command.Task;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Observable;
import java.util.Observer;
import net.HttpRequester;
import app.util.DirectoryCopier;
import app.util.FileUtils;

final class GatherUploadTask extends Task implements Observer {

	@Override
	public final void cancel() {
		// nothing
	}

	@Override
	public final Object getResult() {
		return null;
	}

	/**
	 * Returns false only when zipping throws; when either copy fails, zipping is skipped yet true
	 * is returned, so execute then acts on whatever gather.zip is already on disk.
	 */
	private boolean uploadGatherArchive() {
		boolean assetsSuccess = false;
		boolean jsonSuccess = false;
		String assetsSrc = FileUtils.getLocalPath("/pure_app/schedule") + "/assets";
		String jsonSrc = FileUtils.getLocalPath("/pure_app/schedule") + "/json";
		String gatherDir = FileUtils.getLocalPath("/pure_app/schedule") + "/gather";
		String assetsTgt = gatherDir + "/assets";
		String jsonTgt = gatherDir + "/json";
		assetsSuccess = DirectoryCopier.copy(assetsSrc, assetsTgt, this);
		jsonSuccess = DirectoryCopier.copy(jsonSrc, jsonTgt, this);
		if (assetsSuccess && jsonSuccess) {
			try {
				FileUtils.zipFolder(FileUtils.getLocalPath("/pure_app/schedule") + "/gather",
						FileUtils.getLocalPath("/pure_app/schedule") + "/gather.zip");
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}
		return true;
	}

	@Override
	public final boolean execute() {
		boolean success = false;
		try {
			boolean pass = uploadGatherArchive();
			if (pass) {
				File zipFile = new File(FileUtils.getLocalPath("/pure_app/schedule/gather.zip"));
				if (zipFile.exists()) {
					// The whole archive is buffered in memory before upload, so its size is
					// limited by available heap.
					ByteArrayOutputStream bais = new ByteArrayOutputStream();
					FileInputStream fileStream = new FileInputStream(zipFile);
					byte[] buffer = new byte[1024];
					int read;
					while ((read = fileStream.read(buffer)) != -1) {
						bais.write(buffer, 0, read);
					}
					bais.close();
					fileStream.close();
					// buffer now holds the complete archive bytes, which are passed to uploadData.
					buffer = bais.toByteArray();

					String requestId = getRequestId();
					String uploadUrl = getUploadUrl();
					HttpRequester httpRequester = new HttpRequester(uploadUrl);
					httpRequester.addFormField("requestId", requestId);
					success = httpRequester.uploadData(buffer);
					if (success) {
						// The zip is removed only after a successful upload, so a failed upload
						// leaves it on disk.
						zipFile.delete();
					}
				} else {
					report("can not build zipFile", null, false);
				}
				zipFile.exists();
				// Set only by an upload that went through.
			}
		} catch (Exception ex) {
			ex.toString();
			ex.printStackTrace();
		}
		// The listener is notified on every path, including after an exception, and success stays
		// false unless uploadData returned true.
		notifyListener(this, success);
		return success;
	}

	// Progress notifications from the directory copier are ignored
	@Override
	public final void update(Observable observable, Object object) {
	}

}

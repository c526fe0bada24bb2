/*
 * Stores blob files on disk under a "blobs" directory in the user's files area, laid out as
 * applicationId/container/path/fileName. An upload runs createFile, which leaves an empty file,
 * then writeBytes appends chunks, and commitTempFile passes the file to FileUtils.stripFileSuffix
 * with the "#temp#" suffix. Every location is built by getBlobDir and getBlobFile, which create
 * missing directories on the way and pass each path through requireWithin so that names containing
 * ".." cannot leave the application or container directory. Most failures are reported as
 * ClientException with PERSISTENCE_FILEIO_ERROR and the call text from describeCall.
 */
package com.ixlalix.operations.storage.file;

import com.ixlalix.operations.api.FileApi;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.utils.Base64Utils;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.FileUtils;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.ixlalix.operations.utils.ParseUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * This class encapsulates FileIO operations for the blob storage
 * 
 */
public class BlobStorageFileIO implements FileApi {
	/**
	 * Root of all blob storage, set once in the constructor and shared by every path lookup and by
	 * clear.
	 */
	private final File blobsDir;

	public BlobStorageFileIO(AppManager appManager) {
		File filesSubdir;

		// The base is either the external subdirectory or the files subdirectory for the
		// configured username, chosen by the ParseUtils result.
		if (ParseUtils.parseBooleanOrDefault("false", true))
			filesSubdir = appManager.getExternalSubdir(appManager.getCloudSettings().getUsername());
		else
			filesSubdir = appManager.getFilesSubdir(appManager.getCloudSettings().getUsername());

		blobsDir = new File(filesSubdir, "blobs");

		// mkdirs also creates missing parents, so the user subdirectory need not exist beforehand.
		if (!blobsDir.exists())
			blobsDir.mkdirs();
	}

	/**
	 * Named by String.valueOf, so a null id gives a directory named "null". An Integer's text
	 * holds no separator, so this level needs no containment check.
	 */
	private File getApplicationDir(Integer applicationId) {
		File applicationDir = new File(blobsDir, String.valueOf(applicationId));
		if (!applicationDir.exists())
			applicationDir.mkdirs();
		return applicationDir;
	}

	@Override
	public void commitTempFile(Integer applicationId, String containerName, String path, String fileName) throws ClientException {
		String functionName = "commitTempFile";
		String callInfo = describeCall(functionName, applicationId, containerName, path, fileName);
		LogUtil.debug(LogTags.of("Dataaccess", "BlobStorageFileIO"), callInfo, LogDestination.CONSOLE_ONLY, getClass());

		// A missing file is not an error, and the commit returns without doing anything.
		File blobFile = getBlobFile(applicationId, containerName, path, fileName);
		if (!blobFile.exists()) {
			return;
		}
		try {
			// Any IOException from FileUtils.stripFileSuffix is wrapped together with the call
			// text.
			FileUtils.stripFileSuffix(blobFile, "#temp#");
		} catch (IOException e) {
			throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, callInfo + " failed. " + LogUtil.exceptionMessage(e),
					LogTags.of("Dataaccess", "BlobStorageFileIO"), e);
		}
	}

	@Override
	public void deleteBlobs(Integer applicationId, String containername, String path) {
		File dir = null;
		// The level to remove depends on which arguments are null. Both null removes the
		// application, only path null removes a container, and neither null removes the path
		// directory. A null container with a non-null path matches no branch, so dir stays null
		// and the call only logs.
		if (containername == null && path == null) {
			// delete entire application
			dir = getApplicationDir(applicationId);
		} else if (containername != null && path == null) {
			// delete container
			dir = getContainerDir(applicationId, containername);
		} else if (containername != null && path != null) {
			// delete blob
			dir = getBlobDir(applicationId, containername, path);
		}

		String callInfo = describeCall("fileDelete", applicationId, containername, path, null);

		if (dir == null || !dir.exists()) {
			LogUtil.debug(LogTags.of("Dataaccess", "BlobStorageFileIO"), callInfo + " failed. Directory does not exist.", LogDestination.CONSOLE_ONLY,
					getClass());
			return;
		}

		// The chosen directory goes together with everything beneath it, so removing a container
		// also removes every path stored in it.
		FileUtils.deleteRecursively(dir);
		return;
	}

	@Override
	public void writeBytes(Integer applicationId, String containerName, String path, String fileName, byte[] chunk, int dataLength) throws ClientException {
		String functionName = "fileAppend";
		String callInfo = describeCall(functionName, applicationId, containerName, path, fileName);
		LogUtil.debug(LogTags.of("Dataaccess", "BlobStorageFileIO"), callInfo, LogDestination.CONSOLE_ONLY, getClass());

		// The file must already exist, normally created by createFile. This method only appends and
		// never creates.
		File blobFile = getBlobFile(applicationId, containerName, path, fileName);
		if (!blobFile.exists()) {
			throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR,
					callInfo + " Cannot append to non-existing file: " + blobFile.getAbsolutePath(), LogTags.of("Dataaccess", "BlobStorageFileIO"), null);
		}

		FileOutputStream fos = null;
		try {
			// Append mode keeps the bytes of earlier chunks. Only the first dataLength bytes of
			// chunk are written, so the buffer may be larger than the data it carries.
			fos = new FileOutputStream(blobFile, true);
			fos.write(chunk, 0, dataLength);
		} catch (IOException e) {
			throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, callInfo + " failed. " + LogUtil.exceptionMessage(e),
					LogTags.of("Dataaccess", "BlobStorageFileIO"), e);
		} finally {
			// Closing in finally releases the handle on both success and failure. A failure to
			// close is also turned into a ClientException.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, callInfo + " failed. " + LogUtil.exceptionMessage(e),
							LogTags.of("Dataaccess", "BlobStorageFileIO"), e);
				}
			}
		}
	}

	@Override
	public void clear() throws ClientException {
		try {
			// This removes blobsDir itself. Later lookups recreate it, because the mkdirs calls in
			// getApplicationDir, getContainerDir and getBlobDir build missing parents.
			FileUtils.deleteRecursively(blobsDir);
		} catch (Exception e) {
			throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, "resetAll() failed. " + LogUtil.exceptionMessage(e),
					LogTags.of("Dataaccess", "BlobStorageFileIO"), e);
		}
	}

	@Override
	public String getRootPath() {
		return blobsDir.getAbsolutePath();
	}

	@Override
	public void createFile(Integer applicationId, String containerName, String path, String fileName) throws ClientException {
		String callInfo = describeCall("fileCreate", applicationId, containerName, path, fileName);
		LogUtil.debug(LogTags.of("Dataaccess", "BlobStorageFileIO"), callInfo, LogDestination.CONSOLE_ONLY, getClass());
		try {
			File blobFile = getBlobFile(applicationId, containerName, path, fileName);
			// An existing file is deleted and created again, so the following writeBytes calls
			// start from an empty file instead of appending to old content.
			if (blobFile.exists()) {
				blobFile.delete();
			}
			blobFile.createNewFile();
			LogUtil.debug(LogTags.of("Dataaccess", "BlobStorageFileIO"), callInfo + " Created new blobentry file: " + blobFile.getAbsolutePath(),
					LogDestination.CONSOLE_ONLY, getClass());
		} catch (IOException e) {
			throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, callInfo + " failed. " + LogUtil.exceptionMessage(e),
					LogTags.of("Dataaccess", "BlobStorageFileIO"), e);
		}
	}

	@Override
	public byte[] readBytes(Integer applicationId, String containerName, String path, String fileName) throws ClientException {
		File blobFile = getBlobFile(applicationId, containerName, path, fileName);
		// Returns null instead of throwing when the path is missing or names a directory, since
		// isFile is false in both cases.
		if (blobFile == null || !blobFile.isFile())
			return null;

		try {
			return FileUtils.readFileBytes(blobFile.getAbsolutePath());
		} catch (Exception e) {
			String callInfo = describeCall("getBlobDataBinary", applicationId, containerName, path, fileName);
			throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, callInfo + " failed. " + LogUtil.exceptionMessage(e),
					LogTags.of("Dataaccess", "BlobStorageFileIO"), e);
		}
	}

	@Override
	public void deleteFile(Integer applicationId, String containerName, String path, String fileName) throws ClientException {
		File blobFile = getBlobFile(applicationId, containerName, path, fileName);
		String callInfo = describeCall("fileDelete", applicationId, containerName, path, fileName);

		// A missing file is logged and ignored, the same way deleteBlobs treats a missing
		// directory.
		if (!blobFile.exists()) {
			LogUtil.debug(LogTags.of("Dataaccess", "BlobStorageFileIO"), callInfo + " failed. Blob file does not exist.", LogDestination.CONSOLE_ONLY,
					getClass());
			return;
		}
		LogUtil.debug(LogTags.of("Dataaccess", "BlobStorageFileIO"), callInfo, LogDestination.CONSOLE_ONLY, getClass());
		blobFile.delete();
	}

	/**
	 * Builds the log and error text. For example, ("fileCreate", 7, "docs", "a", "b.txt") gives
	 * "fileCreate(applicationId=7, containername=docs, path=a, filename=b.txt)". Null parts are
	 * left out, except applicationId, which stays as "applicationId=" with an empty value.
	 */
	protected String describeCall(String functionname, Integer applicationId, String containername, String path, String fileName) {
		StringBuilder sb = new StringBuilder();
		if (functionname != null)
			sb.append(functionname);

		sb.append("(");
		sb.append("applicationId=");
		if (applicationId != null)
			sb.append(applicationId);
		else
			sb.append("");
		if (containername != null) {
			sb.append(", containername=");
			sb.append(containername);
		}
		if (path != null) {
			sb.append(", path=");
			sb.append(path);
		}
		if (fileName != null) {
			sb.append(", filename=");
			sb.append(fileName);
		}

		sb.append(")");
		return sb.toString();
	}

	public File getContainerDir(Integer applicationId, String containername) {
		// The container must resolve inside the application directory. A containername such as
		// "../8/x" canonicalizes outside it and raises IllegalArgumentException.
		File containerDir = requireWithin(new File(blobsDir, String.valueOf(applicationId)),
				new File(blobsDir, applicationId + File.separator + containername));
		if (!containerDir.exists())
			containerDir.mkdirs();
		return containerDir;
	}

	public String getBase64(Integer applicationId, String containerName, String path, String fileName) throws ClientException {
		try {
			// When readBytes returns null for a missing file, ByteBuffer.wrap throws
			// NullPointerException inside this try, so that case also surfaces as ClientException.
			return Base64Utils.base64Encode(ByteBuffer.wrap(readBytes(applicationId, containerName, path, fileName)));
		} catch (Exception e) {
			String callInfo = describeCall("getBlobDataAsBase64", applicationId, containerName, path, fileName);
			throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, callInfo + " failed. " + LogUtil.exceptionMessage(e),
					LogTags.of("Dataaccess", "BlobStorageFileIO"), e);
		}
	}

	public File getBlobFile(Integer applicationId, String containername, String path, String fileName) throws ClientException {
		File blobDir = getBlobDir(applicationId, containername, path);

		// A fileName with separators is split at the last one, so "a/b/c.txt" gives subdirectories
		// "a/b", created under the blob directory, and the file name "c.txt". Both parts must stay
		// within the blob directory. Any failure here, including the IllegalArgumentException from
		// requireWithin, becomes a ClientException.
		if (fileName.contains(File.separator)) {
			int lastIdx = fileName.lastIndexOf(File.separator);
			String subDirs = fileName.substring(0, lastIdx);

			try {
				File subDir = requireWithin(blobDir, new File(blobDir.getAbsolutePath() + File.separator + subDirs));

				if (!subDir.exists()) {
					subDir.mkdirs();
				}

				return requireWithin(blobDir, new File(subDir, fileName.substring(lastIdx + 1)));
			} catch (Exception e) {
				String callInfo = describeCall("getBlobFile", applicationId, containername, path, fileName);
				throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, callInfo + " failed. " + LogUtil.exceptionMessage(e),
						LogTags.of("Dataaccess", "BlobStorageFileIO"), e);
			}
		}

		// A plain name is checked as well, but a failed check here propagates as
		// IllegalArgumentException rather than ClientException.
		return requireWithin(blobDir, new File(blobDir, fileName));
	}

	/**
	 * Two checks run in sequence: the container must stay under the application directory, and the
	 * path must stay under the container. A path of ".." resolves to the container itself and
	 * passes, while one that climbs further fails. The directories are created here, so readBytes
	 * and deleteFile also leave the directory chain in place.
	 */
	public File getBlobDir(Integer applicationId, String containername, String path) {
		File containerDir = requireWithin(new File(blobsDir, String.valueOf(applicationId)),
				new File(blobsDir, applicationId + File.separator + containername));
		File blobDir = requireWithin(containerDir,
				new File(blobsDir, applicationId + File.separator + containername + File.separator + path));

		if (!blobDir.exists())
			blobDir.mkdirs();
		return blobDir;
	}

	/**
	 * Compares canonical paths, which resolve "." and ".." and symbolic links. The separator
	 * appended to the base stops prefix matches between siblings. With base /r/blobs/7,
	 * /r/blobs/7/c passes, /r/blobs/70 fails, and the base itself passes. The original File is
	 * returned, not its canonical form.
	 */
	private static File requireWithin(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			if (filePath.equals(basePath) || filePath.startsWith(basePath + File.separator))
				return file;
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot resolve path: " + file.getPath(), e);
		}
		throw new IllegalArgumentException("Path is outside of " + baseDir.getPath() + ": " + file.getPath());
	}
}

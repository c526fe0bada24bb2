/*
 * Manages bundle files on disk under two roots in the user's files area: "bundles" and the staging
 * root "#bundles", each laid out as applicationId/bundleName/fileName. Changes are staged as
 * marker files in the staging root. stageFileAdd creates an empty fileName.#add or fileName.#add#E
 * (executable) marker and drops any fileName.#rm, writeChunk appends data to that add marker, and
 * stageFileDelete creates fileName.#rm and drops both add markers. Every path passes through
 * requireWithin, so names with ".." cannot leave the application or bundle directory.
 * getDirectory, getChildFile and copyBundleFiles work in the non-staging root.
 */
package com.ixlalix.operations.storage.file;

import com.ixlalix.operations.api.DirectoryApi;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.FileUtils;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.ixlalix.operations.utils.ParseUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BundleStorageFileIO implements DirectoryApi {
	/**
	 * The temp flag used throughout picks the root: false selects bundlesDir and true selects
	 * tempBundlesDir.
	 */
	private final File bundlesDir;
	private final File tempBundlesDir;

	public BundleStorageFileIO(AppManager appManager) {
		File filesSubdir;

		// The base is either the external subdirectory or the files subdirectory for the
		// configured username, chosen by the ParseUtils result.
		if (ParseUtils.parseBooleanOrDefault("false", true))
			filesSubdir = appManager.getExternalSubdir(appManager.getCloudSettings().getUsername());
		else
			filesSubdir = appManager.getFilesSubdir(appManager.getCloudSettings().getUsername());

		bundlesDir = new File(filesSubdir, "bundles");
		if (!bundlesDir.exists()) {
			bundlesDir.mkdirs();
		}
		tempBundlesDir = new File(filesSubdir, "#bundles");
		if (!tempBundlesDir.exists()){
			tempBundlesDir.mkdirs();
		}
	}

	/**
	 * Resolves the directory and creates it when missing, so every caller, including
	 * bundleFileExists, leaves the directory in place.
	 */
	private File getBundleDirectory(boolean temp, Integer containerId, String containerKey) {
		File containerDir = resolveBundleDirectory(temp, containerId, containerKey);
		if (!containerDir.exists()) {
			containerDir.mkdirs();
		}
		return containerDir;
	}

	/** The bundle directory's path, checked to stay inside the containerId directory; nothing is created. */
	private File resolveBundleDirectory(boolean temp, Integer containerId, String containerKey) {
		File baseDir = temp ? tempBundlesDir : bundlesDir;
		// For example, containerKey "../9/x" under container 7 resolves to baseDir/9/x, which lies
		// outside baseDir/7, and raises IllegalArgumentException.
		return requireWithin(new File(baseDir, String.valueOf(containerId)),
				new File(baseDir, containerId + File.separator + containerKey));
	}

	private File getBundleFileIn(boolean temp, Integer containerId, String containerKey, String fileName) {
		File bundleDirectory = getBundleDirectory(temp, containerId, containerKey);
		// A name with separators is split at the last one, so "lib/a.so" gives the subdirectory
		// "lib", created inside the bundle directory, and the file "a.so". Both must stay within
		// the bundle directory.
		if (fileName.contains(File.separator)) {
			int lastIdx = fileName.lastIndexOf(File.separator);
			String subDirs = fileName.substring(0, lastIdx);

			try {
				File subDir = requireWithin(bundleDirectory, new File(bundleDirectory.getAbsolutePath() + File.separator + subDirs));

				if (!subDir.exists())
					subDir.mkdirs();

				return requireWithin(bundleDirectory, new File(subDir, fileName.substring(lastIdx + 1)));
			} catch (Exception e) {
				// Any failure in this branch, including IllegalArgumentException from
				// requireWithin, is rethrown as ClientException even through getChildFile and
				// bundleFileExists. A plain name that fails the final check throws
				// IllegalArgumentException instead.
				String callInfo = "getBundleFile(bundleDirectory=" + bundleDirectory + ", filename=" + fileName + ")";
				// the callers' signatures do not declare the checked ClientException
				throw sneakyThrow(new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, callInfo + " failed. " + LogUtil.exceptionMessage(e),
						LogTags.of("Dataaccess", "ApplicationDataFileIO"), e));
			}
		}
		return requireWithin(bundleDirectory, new File(bundleDirectory, fileName));
	}

	/**
	 * Accepts file only when its canonical path equals the base or starts with the base plus a
	 * separator. So base /r/bundles/7 admits /r/bundles/7/k but not /r/bundles/70. Failing to
	 * resolve either path also becomes IllegalArgumentException.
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

	private String getBundlePath(boolean temp) {
		return (temp ? tempBundlesDir : bundlesDir).getAbsolutePath();
	}

	private File getTempBundleFile(Integer applicationId, String bundleName, String fileName) {
		return getBundleFileIn(true, applicationId, bundleName, fileName);
	}

	@Override
	public File getDirectory(Integer applicationId, String bundleName) {
		return getBundleDirectory(false, applicationId, bundleName);
	}

	@Override
	public void deleteBundleDirectories(Integer applicationId, String bundleName) {
		// Both lookups create the directory when it is missing. Then the bundle's directory in
		// each root is removed together with its contents.
		File containerDir = getDirectory(applicationId, bundleName);
		if (containerDir.exists()) {
			FileUtils.deleteRecursively(containerDir);
		}

		File tempContainerDir = getTempBundleDir(applicationId, bundleName);
		if (tempContainerDir.exists()) {
			FileUtils.deleteRecursively(tempContainerDir);
		}
	}

	@Override
	public void stageFileDelete(Integer applicationId, String containerKey, String from) throws ClientException {
		String callInfo = describeCall("fileDelete", applicationId, containerKey, from, null);
		try {
			// The marker is the file name plus ".#rm". Subdirectories in from are created inside
			// the staging bundle directory. An existing marker is kept, so a repeated call has no
			// further effect.
			File rmBundleFile = getTempBundleFile(applicationId, containerKey, from + ".#rm");
			LogUtil.debug(LogTags.of("Dataaccess", "ApplicationDataFileIO"), callInfo + " created rmBundleFile: " + rmBundleFile.getAbsolutePath(),
					LogDestination.CONSOLE_ONLY, getClass());

			if (!rmBundleFile.exists())
				rmBundleFile.createNewFile();

			File addBundleFile = getTempBundleFile(applicationId, containerKey, from + ".#add");
			if (addBundleFile.exists()) {
				LogUtil.debug(LogTags.of("Dataaccess", "ApplicationDataFileIO"), callInfo + " deleted addBundleFile: " + addBundleFile.getAbsolutePath(),
						LogDestination.CONSOLE_ONLY, getClass());
				addBundleFile.delete();
			}
			// Both add variants are removed, since the earlier stageFileAdd may have used either
			// executable flag.
			File addEBundleFile = getTempBundleFile(applicationId, containerKey, from + ".#add#E");
			if (addEBundleFile.exists()) {
				LogUtil.debug(LogTags.of("Dataaccess", "ApplicationDataFileIO"), callInfo + " deleted addEBundleFile: " + addEBundleFile.getAbsolutePath(),
						LogDestination.CONSOLE_ONLY, getClass());
				addEBundleFile.delete();
			}
		} catch (IOException e) {
			throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, callInfo + " failed. " + LogUtil.exceptionMessage(e),
					LogTags.of("Dataaccess", "ApplicationDataFileIO"), e);
		}
	}

	@Override
	public String getTempRootPath() {
		return getBundlePath(true);
	}

	@Override
	public void stageFileAdd(Integer applicationId, String bundleName, String fileName, boolean isExecutable) throws ClientException {
		String callInfo = describeCall("fileAdd", applicationId, bundleName, fileName, isExecutable);
		LogUtil.debug(LogTags.of("Dataaccess", "ApplicationDataFileIO"), callInfo, LogDestination.CONSOLE_ONLY, getClass());

		try {
			File addBundleFile = getTempBundleFile(applicationId, bundleName,
					fileName + (isExecutable ? ".#add#E" : ".#add"));
			if (addBundleFile.exists())
				addBundleFile.delete();

			addBundleFile.createNewFile();
			LogUtil.debug(LogTags.of("Dataaccess", "ApplicationDataFileIO"), "Created addBundleFile: " + addBundleFile.getAbsolutePath(),
					LogDestination.CONSOLE_ONLY, getClass());

			// Adding cancels a pending delete of the same file by removing its .#rm marker.
			File rmBundleFile = getTempBundleFile(applicationId, bundleName, fileName + ".#rm");
			if (rmBundleFile.exists()) {
				rmBundleFile.delete();
				LogUtil.debug(LogTags.of("Dataaccess", "ApplicationDataFileIO"), "Deleted rmBundleFile: " + rmBundleFile.getAbsolutePath(),
						LogDestination.CONSOLE_ONLY, getClass());
			}
		} catch (IOException e) {
			throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, callInfo + " failed. " + LogUtil.exceptionMessage(e),
					LogTags.of("Dataaccess", "ApplicationDataFileIO"), e);
		}
	}

	@Override
	public void copyBundleFiles(Integer applicationId, String name, String containername) throws IOException {
		// resolveBundleDirectory is used so that a missing source is not created; in that case the
		// call returns without copying.
		File srcDir = resolveBundleDirectory(false, applicationId, name);
		if (!srcDir.exists()) {
			return;
		}
		File targetDir = resolveBundleDirectory(false, applicationId, containername);
		// created is true only when the target was absent and this call made it.
		// FileUtils.copyDirectory receives that flag.
		boolean created = !targetDir.exists() && targetDir.mkdirs();
		FileUtils.copyDirectory(srcDir, targetDir, created);
	}

	@Override
	public void clear() throws ClientException {
		// The two roots are deleted in turn, and an exception from the first skips the second.
		// Later lookups recreate them through mkdirs.
		try {
			FileUtils.deleteRecursively(bundlesDir);
			FileUtils.deleteRecursively(tempBundlesDir);
		} catch (Exception e) {
			throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, "resetAll() failed. " + LogUtil.exceptionMessage(e),
					LogTags.of("Dataaccess", "ApplicationDataFileIO"), e);
		}
	}

	@Override
	public File getChildFile(Integer applicationId, String containername, String filename) {
		return getBundleFileIn(false, applicationId, containername, filename);
	}

	@Override
	public String getRootPath() {
		return getBundlePath(false);
	}

	@Override
	public boolean bundleFileExists(Integer applicationId, String containername, String filename) {
		// getChildFile creates the bundle directory and any subdirectories of filename, so even a
		// check for a missing file leaves those directories behind.
		File bundleFile = getChildFile(applicationId, containername, filename);
		boolean isExisting = bundleFile != null && bundleFile.exists();
		String callInfo = describeCall("isBundleFileExists", applicationId, containername, filename, null);
		LogUtil.debug(LogTags.of("Dataaccess", "ApplicationDataFileIO"), callInfo + ": " + isExisting, LogDestination.CONSOLE_ONLY, getClass());
		return isExisting;
	}

	/**
	 * Builds the log text. For example, ("fileAdd", 7, "core", "lib/a.so", true) gives
	 * "fileAdd(applicationId=7, bundlename=core, filename=lib/a.so, executable=true)".
	 * stageFileDelete and bundleFileExists pass null for isExecutable, which leaves that part out.
	 */
	protected String describeCall(String functionname, Integer applicationId, String containername, String filename, Boolean isExecutable) {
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
			sb.append(", bundlename=");
			sb.append(containername);
		}
		if (filename != null) {
			sb.append(", filename=");
			sb.append(filename);
		}
		if (isExecutable != null) {
			sb.append(", executable=");
			sb.append(isExecutable);
		}

		sb.append(")");
		return sb.toString();
	}

	@Override
	public void writeChunk(Integer applicationId, String containername, String filename, byte[] chunk, int dataLength, boolean executable) throws ClientException {
		// Appends to the staging marker, not the final file. The executable flag must match the
		// one given to stageFileAdd, or the marker is not found.
		File bundleFile = getTempBundleFile(applicationId, containername, filename + (executable ? ".#add#E" : ".#add"));

		String callInfo = describeCall("fileAppend", applicationId, containername, filename, executable);
		// A missing marker makes the write fail instead of being created, so stageFileAdd must run
		// first with the same file name and flag.
		if (!bundleFile.exists()) {
			throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, callInfo + " failed. File does not exists.",
					LogTags.of("Dataaccess", "ApplicationDataFileIO"), null);
		}

		LogUtil.debug(LogTags.of("Dataaccess", "ApplicationDataFileIO"), callInfo + ", bundleFilePath=" + bundleFile.getAbsolutePath(),
				LogDestination.CONSOLE_ONLY, getClass());

		FileOutputStream fos = null;
		try {
			// Append mode keeps earlier chunks, and only the first dataLength bytes of chunk are
			// written.
			fos = new FileOutputStream(bundleFile, true);
			fos.write(chunk, 0, dataLength);
		} catch (IOException e) {
			throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, callInfo + " failed. " + LogUtil.exceptionMessage(e),
					LogTags.of("Dataaccess", "ApplicationDataFileIO"), e);
		} finally {
			// Closing in finally releases the handle on success and failure alike, and a failure
			// to close also becomes a ClientException.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					throw new ClientException(ClientExceptionCode.PERSISTENCE_FILEIO_ERROR, callInfo + " failed. " + LogUtil.exceptionMessage(e),
							LogTags.of("Dataaccess", "ApplicationDataFileIO"), e);
				}
			}
		}
	}

	/**
	 * Gives access to the staging directory for a bundle and creates it when missing.
	 */
	public File getTempBundleDir(Integer applicationId, String bundlename) {
		return getBundleDirectory(true, applicationId, bundlename);
	}

	/** Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

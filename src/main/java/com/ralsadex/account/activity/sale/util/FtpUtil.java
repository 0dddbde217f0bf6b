/*
 * Uploads a local file over FTP with resume support, built on Apache Commons Net. A caller
 * connects with connectAndLogin, then calls uploadFile, which creates any missing remote folders
 * and checks for an existing file of that name. It then skips the upload, appends the missing
 * tail, or sends the whole file through uploadFromOffset, and disconnect ends the session. The
 * upload path reports its outcomes, I/O failures included, as an UploadStatus rather than
 * throwing.
 */
package com.ralsadex.account.activity.sale.util;

import com.ralsadex.account.activity.sale.feedback.UploadStatus;
import com.ralsadex.framework.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpUtil {

	public FTPClient mFtpClient = new FTPClient();

	public FtpUtil() {
	}

	/**
	 * Appends the local file to the remote one from byte offset, so bytes already on the server
	 * are kept. Any exception, and a null stream from the server, map to FTPCLIENT_TIMEOUT.
	 */
	public UploadStatus uploadFromOffset(String remoteFile, File localFile,
			FTPClient mFtpClient, long offset) {
		try {
			// Progress is logged in whole percents. A file under 100 bytes gives step 0 and logs
			// nothing; 1000 bytes with offset 250 gives step 10 and a starting percent of 25.
			long step = localFile.length() / 100;
			boolean hasPregress = false;
			if (step != 0) {
				hasPregress = true;
			}
			long preStep = 0;
			long uploadSize = 0;
			RandomAccessFile raf = new RandomAccessFile(localFile, "r");
			// the control connection uses GBK, so names are re-encoded as iso-8859-1
			OutputStream out = mFtpClient.appendFileStream(new String(
					remoteFile.getBytes("GBK"), "iso-8859-1"));
			if (out != null) {
				if (offset > 0) {
					if (hasPregress) {
						if (step != 0) {
							preStep = offset / step;
							uploadSize = offset;
						}
					}
					raf.seek(offset);
				}
				try {
				byte[] b = new byte[1024];
				int length = 0;
				while ((length = raf.read(b)) != -1) {
					out.write(b, 0, length);
					if (hasPregress) {
						uploadSize += length;
						if (step != 0) {
							if (uploadSize / step != preStep) {
								preStep = uploadSize / step;
								Logger.debug("FTPUtil", "uploadFile process: %d",
										preStep);
							}
						}
					}
				}
				out.flush();
				} catch (IOException e) {
					try {
						out.close();
						mFtpClient.completePendingCommand();
					} catch (IOException ignored) {
					}
					raf.close();
					throw e;
				}
				raf.close();
				out.close();
				// The stream is closed first, then completePendingCommand reads the server's final
				// reply to the transfer. Whether offset was positive picks between the resumed and
				// new-file statuses.
				boolean result = mFtpClient.completePendingCommand();
				if (offset > 0) {
					return result ? UploadStatus.Upload_From_Break_Success
							: UploadStatus.Upload_From_Break_Failed;
				} else {
					return result ? UploadStatus.Upload_New_File_Success
							: UploadStatus.Upload_New_File_Failed;
				}
			} else {
				if (raf != null) {
					raf.close();
				}
				return UploadStatus.FTPCLIENT_TIMEOUT;
			}
		} catch (FTPConnectionClosedException e) {
			return UploadStatus.FTPCLIENT_TIMEOUT;
		} catch (ConnectException e) {
			return UploadStatus.FTPCLIENT_TIMEOUT;
		} catch (SocketException e) {
			return UploadStatus.FTPCLIENT_TIMEOUT;
		} catch (IOException e) {
			return UploadStatus.FTPCLIENT_TIMEOUT;
		} catch (Exception e) {
			return UploadStatus.FTPCLIENT_TIMEOUT;
		}
	}

	/**
	 * Works relative to the folder createRemoteDirs leaves current, so only the name after the
	 * last slash is listed and uploaded. Exactly one listing match counts as a partial upload.
	 * Equal sizes mean nothing is sent, a larger remote copy is refused, and a smaller one is
	 * resumed from its size.
	 */
	public UploadStatus uploadFile(String local, String remote) {
		UploadStatus status;
		try {
			mFtpClient.enterLocalActiveMode();
			mFtpClient.setFileType(FTP.BINARY_FILE_TYPE);
			mFtpClient.setControlEncoding("GBK");
			String remoteFile;
			if (remote.contains("/")) {
				remoteFile = remote.substring(remote.lastIndexOf("/") + 1);
				if (createRemoteDirs(remote, mFtpClient) == UploadStatus.Create_Directory_Fail) {
					return UploadStatus.Create_Directory_Fail;
				}
			} else {
				remoteFile = remote;
			}

			FTPFile[] files = null;
			files = mFtpClient.listFiles(new String(remoteFile
					.getBytes("GBK"), "iso-8859-1"));
			if (files.length == 1) {
				long remoteSize = files[0].getSize();
				File f = new File(local);
				long localSize = f.length();
				if (remoteSize == localSize) {
					return UploadStatus.File_Exits;
				} else if (remoteSize > localSize) {
					return UploadStatus.Remote_Bigger_Local;
				}

				status = uploadFromOffset(remoteFile, f, mFtpClient,
						remoteSize);
				// A failed resume deletes the remote copy and retries from byte 0. If the delete
				// fails, the copy stays and Delete_Remote_Faild is returned.
				if (status == UploadStatus.Upload_From_Break_Failed) {
					if (!mFtpClient.deleteFile(remoteFile)) {
						return UploadStatus.Delete_Remote_Faild;
					}
					status = uploadFromOffset(remoteFile, f, mFtpClient, 0);
				}
			} else {
				status = uploadFromOffset(remoteFile, new File(local),
						mFtpClient, 0);
			}
		} catch (FTPConnectionClosedException e) {
			status = UploadStatus.FTPCLIENT_TIMEOUT;
		} catch (ConnectException e) {
			status = UploadStatus.FTPCLIENT_TIMEOUT;
		} catch (SocketException e) {
			status = UploadStatus.FTPCLIENT_TIMEOUT;
		} catch (IOException e) {
			status = UploadStatus.FTPCLIENT_TIMEOUT;
		} catch (Exception e) {
			status = UploadStatus.FTPCLIENT_TIMEOUT;
		}
		return status;
	}

	/**
	 * Takes the path up to its last slash and, unless that is "/" or can be entered at once, walks
	 * it segment by segment, entering each folder or creating then entering it. For "/a/b/c.txt"
	 * the directory is "/a/b/". After moving to the root, the loop handles "a" and "b", then
	 * indexOf returns -1 and the loop ends, leaving the deepest folder current.
	 */
	public UploadStatus createRemoteDirs(String remote, FTPClient mFtpClient)
			throws IOException {
		UploadStatus status = UploadStatus.Create_Directory_Success;
		String directory = remote.substring(0, remote.lastIndexOf("/") + 1);
		if (!directory.equalsIgnoreCase("/")
				&& !mFtpClient.changeWorkingDirectory(new String(directory
						.getBytes("GBK"), "iso-8859-1"))) {
			int start = 0;
			int end = 0;
			if (directory.startsWith("/")) {
				start = 1;
				mFtpClient.changeWorkingDirectory("/");
			}
			end = directory.indexOf("/", start);
			while (true) {
				String subDirectory = new String(remote.substring(start, end)
						.getBytes("GBK"), "iso-8859-1");
				boolean isChangeAccess = mFtpClient
						.changeWorkingDirectory(subDirectory);
				if (!isChangeAccess) {
					if (mFtpClient.makeDirectory(subDirectory)) {
						mFtpClient.changeWorkingDirectory(subDirectory);
					} else {
						return UploadStatus.Create_Directory_Fail;
					}
				}

				start = end + 1;
				end = directory.indexOf("/", start);
				if (end <= start) {
					break;
				}
			}
		}
		return status;
	}

	public void disconnect() throws IOException {
		if (mFtpClient.isConnected()) {
			mFtpClient.disconnect();
		}
	}

	/**
	 * Succeeds only if the connection is up within the 90-second timeout, the greeting is a
	 * positive completion and login is accepted. Any other outcome, including a caught exception,
	 * disconnects and returns false.
	 */
	public boolean connectAndLogin(String host, String user, String password)
			throws IOException {
		mFtpClient.setConnectTimeout(1000 * 90);
		try {
			mFtpClient.connect(host);
			mFtpClient.setControlEncoding("GBK");
			if (Boolean.valueOf(mFtpClient.isConnected()).booleanValue()
					&& FTPReply.isPositiveCompletion(mFtpClient.getReplyCode())
					&& mFtpClient.login(user, password)) {
				return true;
			}
		} catch (FTPConnectionClosedException e) {

		} catch (ConnectException e) {

		} catch (SocketException e) {

		} catch (Exception e) {
		}
		disconnect();
		return false;
	}

}

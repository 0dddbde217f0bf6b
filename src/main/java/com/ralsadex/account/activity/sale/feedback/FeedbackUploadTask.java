/*
 * Sends one feedback package over FTP and reports the result through the service's handler or a
 * dialog. It stores a new FtpUtil in service.uploadConfig and logs in through service.sender. It
 * then uploads the zip, writes the digest from DigestUtil.sha1File into the done file and uploads
 * that file too. After success the feedback file is either renamed into logDirectory or deleted
 * along with the paths listed for it; after failure the user-triggered or automatic mode picks a
 * dialog or a message code. The finally block deletes the local zip and done files and disconnects
 * the FtpUtil in every case.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.content.Intent;

import com.ralsadex.account.activity.sale.util.DigestUtil;
import com.ralsadex.account.activity.sale.util.FtpUtil;
import com.ralsadex.base.utils.UserCenterPrefs;
import com.ralsadex.framework.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 文件上传线程
 *
 */
class FeedbackUploadTask implements Runnable {
    /**
     * 服务引用
     */
    final FeedbackUploadService service;

    FeedbackUploadTask(FeedbackUploadService serv) {
        service = serv;
    }

    @Override
    public void run() {

        // A fresh FtpUtil is made for each run and kept on the service, so the finally block
        // disconnects the same instance.
        service.uploadConfig = new FtpUtil();
        // 获取发送文件路径
        String zipPath = FeedbackPaths.getZipPath(service);
        try {

            // Stored on the service before any upload, because the finally block reads
            // service.donePath to delete the done file.
            service.donePath = FeedbackPaths.getDonePath(service);

            // 登录
            service.isSending = service.sender.submitFeedback(service.uploadConfig);
            // Login failure and upload failure are reported the same way. A user-triggered send
            // (feedbackUploadFlag 1) opens the fail dialog, or posts 1219 if "nosendfailremind" is 1. An
            // automatic send (crashUploadFlag 2) posts 1213.
            if (service.isSending) {

                // 上传压缩文件及摘要
                String zipName = service.buildZipFileName();

                // 上传压缩文件
                UploadStatus zipUploadStatus = service.uploadConfig.uploadFile(zipPath, zipName);

                // 计算摘要并上传
                if (zipUploadStatus == UploadStatus.Upload_New_File_Success) {
                    try {

                        // 计算摘要
                        String md5 = DigestUtil.sha1File(zipPath);

                        // 存到done文件并上传
                        FeedbackFileWriter writer =
                                new FeedbackFileWriter(service, service.donePath, "UTF-8");
                        // Closing the writer flushes the digest to disk before the done file is
                        // uploaded; without it the uploaded file could be empty or short.
                        writer.write(md5);
                        writer.close();
                        // This overwrites the zip status with the ".done" result, so the branch
                        // below needs both uploads to succeed. The name drops the last four
                        // characters of zipName, so "a.zip" becomes "a.done". If an exception is
                        // thrown, the status is cleared so the run counts as failed.
                        zipUploadStatus = service.uploadConfig.uploadFile(service.donePath,
                                zipName.substring(0, zipName.length() - 4) + ".done");

                    } catch (Exception e) {
                        Logger.error(e);
                        zipUploadStatus = null;
                    }
                }

                // A null status left by the catch above also takes the failure branch.
                if (zipUploadStatus == UploadStatus.Upload_New_File_Success) {

                    // 上传成功后处理
                    File file = new File(service.feedbackFilePath);
                    // When "savefeedback" is 1, the feedback file is kept by renaming it into
                    // logDirectory with a "send" prefix. Otherwise the file and its attachments are
                    // deleted.
                    if (UserCenterPrefs.getIntOrZero(service, "savefeedback") == 1) {

                        // 选中保存反馈
                        if (file.getName().length() == 18) {
                            // A name of exactly 18 characters loses its first four before "send"
                            // is added, so "tempfeedback01.xml" becomes "sendfeedback01.xml"; any
                            // other name is kept whole, so "a.xml" becomes "senda.xml".
                            File fail = new File(service.feedbackFilePath);
                            file = new File(service.feedbackFilePath);
                            fail.renameTo(new File(service.logDirectory + File.separator + "send"
                                    + file.getName().substring(4)));
                        } else {
                            File fail = new File(service.feedbackFilePath);
                            file = new File(service.feedbackFilePath);
                            // Only a user-triggered send (feedbackUploadFlag 1) gets the 1217
                            // success message; an automatic send ends without one.
                            fail.renameTo(new File(service.logDirectory + File.separator + "send" + file.getName()));
                        }

                        // 发送成功提示
                        if (service.feedbackUploadFlag == 1) {
                            // 用户触发模式
                            service.handler.sendEmptyMessage(1217);
                        }
                    } else {

                        // 未选中，删除相关文件
                        List<String> filenames = service.logPathHelper.listFilePaths(service.feedbackFilePath);
                        // Each path that logPathHelper.listFilePaths returns for the feedback file
                        // is deleted first, and then the feedback file itself; failed deletes are
                        // not reported.
                        for (int i = 0; i < filenames.size(); i++) {
                            file = new File(filenames.get(i));
                            file.delete();
                        }
                        file = new File(service.feedbackFilePath);
                        file.delete();

                        // 发送成功提示
                        if (service.feedbackUploadFlag == 1) {
                            // 用户触发模式
                            service.handler.sendEmptyMessage(1212);
                        }
                    }
                } else {

                    // ftp上传失败
                    if (service.feedbackUploadFlag == 1) {
                        // 用户触发模式
                        if (UserCenterPrefs.getIntOrZero(service, "nosendfailremind") == 1) {

                            // 用户选择下次发送失败不再响应_快捷提示
                            service.handler.sendEmptyMessage(1219);
                        } else {

                            // 快捷提示
                            Intent intent = new Intent(service, FeedbackSendfailResponseDialog.class);
                            // The timestamp is passed under the key xmlfilename, next to the
                            // feedback text and email.
                            intent.putExtra("feedmessage", service.feedbackMessage);
                            intent.putExtra("feedbackEmail", service.feedbackEmail);
                            intent.putExtra("xmlfilename", service.timestamp);
                            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
                            // from a service rather than from an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            service.startActivity(intent);
                        }
                    } else if (service.crashUploadFlag == 2) {
                        // 自动发送模式
                        // 存储本地并提示
                        service.handler.sendEmptyMessage(1213);
                    }
                }
            } else {

                // 登录失败
                if (service.feedbackUploadFlag == 1) {
                    // 用户触发模式
                    if (UserCenterPrefs.getIntOrZero(service, "nosendfailremind") == 1) {

                        // 用户选择下次发送失败不再响应_快捷提示
                        service.handler.sendEmptyMessage(1219);
                    } else {

                        // 快捷提示
                        Intent intent = new Intent(service, FeedbackSendfailResponseDialog.class);
                        // This is the same dialog launch as in the upload-failure branch, so keep
                        // the extras of both in step.
                        intent.putExtra("feedmessage", service.feedbackMessage);
                        intent.putExtra("feedbackEmail", service.feedbackEmail);
                        intent.putExtra("xmlfilename", service.timestamp);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        service.startActivity(intent);
                    }
                } else if (service.crashUploadFlag == 2) {
                    // 自动发送模式
                    // 存储本地并提示
                    service.handler.sendEmptyMessage(1213);
                }
            }
        } catch (Exception e) {
            // An exception outside the inner digest block, for example from login or the zip
            // upload, is only logged: no message code is posted and no dialog opens.
            Logger.error(e);
        } finally {

            // 删除压缩文件
            File file = new File(zipPath);
            // The zip is deleted after every run, whether it was sent or not; delete just returns
            // false when the file is absent.
            if (file != null) {
                file.delete();
            }

            // 删除done文件
            file = new File(service.donePath);
            if (file != null) {
                file.delete();
            }

            // 登出
            try {
                // Disconnect is called on the FtpUtil created at the start of run, including after
                // a failed login.
                service.uploadConfig.disconnect();
            } catch (IOException e) {
                // Only IOException is caught here; any other exception from disconnect leaves run.
                Logger.error(e);
            }
        }
    }
}

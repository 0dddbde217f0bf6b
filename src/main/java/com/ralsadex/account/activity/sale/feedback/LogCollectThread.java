/*
 * Background thread that writes device logs into a timestamped .txt file in the screenshot
 * directory. run names the file with the current yyyyMMddHHmmss time and sorts the existing .txt
 * files. When the last one is from the same minute, run deletes it first, so that minute keeps a
 * single log. writeLogFile starts logcat -d, getprop and logcat -d -b radio, then appends their
 * output in that order under one shared 300 ms budget.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ralsadex.framework.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 日志收集线程
 * 
 */
@SuppressLint("SimpleDateFormat")
public class LogCollectThread extends Thread {
    /**
     * 服务上下文
     */
    private Context context;

    /**
     * 上次记录的日志名字
     */
    private String lastLogName = "";

    /**
     * 日志文件路径集合
     */
    private List<String> logFiles;


    public LogCollectThread(Context context) {
        this.context = context;
    }
    
    /**日志第1部分
     * 目的：检索txt文件列表
     * 参数：日志目标路径
     * @return 文件列表
     */
    public List<String> listTxtFiles(String dir){
        List<String> listFiles = new ArrayList<String>();//新建列表
        File file = new File(dir);
        File[] files = file.listFiles();//给一个路径，返回该目录下的文件数组
        // listFiles returns null when dir is missing or is not a directory; that case yields an
        // empty list.
        if(files != null){
            String str = "";
            for (int i = 0; i < files.length; i++) {
                File strFile = files[i];
                str = strFile.getPath();
                // The test looks only at the last three characters of the path, so a name ending
                // in "atxt" without a dot also matches.
                if(str.substring(str.length() - 3, str.length()).equals("txt")){
                    listFiles.add(str);
                }
            }
            return listFiles;
        }else{
            listFiles = new ArrayList<String>();
            return listFiles;
        }
    }
    
    /**
     * 日志第2部分
     * 在线程中抓Log，因为抓取日志需要时间，不然影响主进程
     * >>>这里只抓3个Log
     * >>>先写到手机内部目录
     * @param time 日志抓取时带有的时间标签
     */
    public void writeLogFile(final String time) {
        // One start time bounds all three reads together, not each process on its own.
        final long startTimeStamp = System.currentTimeMillis();// 开始时间戳
        try {
            List<String> cmdLogcat = new ArrayList<String>();// 创建链表来装命令
            cmdLogcat.add("logcat");// 这里其实是要一个数组，因为过程中我们会往数组中添加新的元素，所以换成了使用链表
            cmdLogcat.add("-d");
            List<String> cmdDmesg = new ArrayList<String>();// 创建链表来装命令
            cmdDmesg.add("getprop");
            List<String> cmdVersion = new ArrayList<String>();
            cmdVersion.add("logcat");
            cmdVersion.add("-d");
            cmdVersion.add("-b");
            cmdVersion.add("radio");
            
            File logFile = new File(FeedbackPaths.getScreenshotDir(context) + File.separator 
                    + time + ".txt");// 建立一个新文件
            LogFileWriter logWriter = new LogFileWriter(this, logFile.toString(),"UTF-8");
            // 使用的是OutputStreamWriter强制性转化成UTF-8格式,没有的话抓出来是全部乱码
            PrintWriter pw = new PrintWriter(logWriter);

            // All three commands are started before any output is read; each stream is read to its
            // end or until the shared budget runs out.
            Process logProcess = Runtime.getRuntime().exec(cmdLogcat.toArray(new String[cmdLogcat.size()]));// 执行命令
            Process dmesgProcess = Runtime.getRuntime().exec(cmdDmesg.toArray(new String[cmdDmesg.size()]));
            Process VersionProcess = Runtime.getRuntime().exec(cmdVersion.toArray(new String[cmdVersion.size()]));

            List<Process> mProcess = new ArrayList<Process>();// 做个进程的集合
            mProcess.add(logProcess);// 将进程放入链表，后面依次读取
            mProcess.add(dmesgProcess);
            mProcess.add(VersionProcess);

            for (int i = 0; i < 3; i++) {
                BufferedReader bfLogReader = new BufferedReader(
                        new InputStreamReader(// 利用缓存将进程输出逐行读入，然后循环写入到文件里面去
                                mProcess.get(i).getInputStream(), "UTF-8"), 1024);// 从流的角度来看是输入流
                while (true) {
                    String line = bfLogReader.readLine();// 读取
                    if (line == null) {// 如果没读到
                        break;// 退出
                    } else {// 否则
                        pw.append(line);// 这里理解成写入
                        pw.append("\n");// 分行
                    }
                    long curTimeStamp = System.currentTimeMillis();// 避免太大的进程日志给手机造成过大的负担，这里就认为日志抓取0.3秒超时
                    // The budget is checked after each appended line, so a process read after the
                    // limit still adds one line: if logcat takes 300 ms, getprop and radio add one
                    // line each.
                    if (curTimeStamp - startTimeStamp >= 300) {
                        break;
                    }
                } // 3个进程，我们需要不同的3个缓存器依次把它们读入
                bfLogReader.close();
                // destroy ends a process whose output was cut off by the time limit.
                mProcess.get(i).destroy();
            }
            pw.close();// 关闭PrintWriter
            // 关闭后缓冲区内容刷新，无需手动flush
        } catch (RuntimeException e) {
            // Runtime exceptions are rethrown and logged by run's catch; checked ones, such as an
            // IOException from exec, are logged here.
            throw e;
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public void run() {
        try {
            // 按时间来比较日志
            Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
            // Gives 14 digits with a 24-hour HH field.
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyyMMddHHmmss");
            String curTime = formatter.format(curDate);
            logFiles = listTxtFiles(FeedbackPaths.getScreenshotDir(context));// 获取文件夹里面的txt文件列表
            // Sorting by path puts the latest yyyyMMddHHmmss name last among the files named by
            // this thread.
            Collections.sort(logFiles);
            if (logFiles.size() == 0) {// 如果什么都没有，直接写入文件，因为在没有文件的情况下去判断是否等于的时候会爆
                writeLogFile(curTime);// 就直接写入
            } else {// 既然已经有文件存在，应该检测时间上个文件的时间
                // The last entry in name order is taken as the previous log.
                lastLogName = new File(logFiles.get(logFiles.size() - 1))
                        .getName();// 上次的文件名
                // Minute match: curTime drops its two seconds digits (14 to 12 characters) and the
                // last name drops six, the seconds and ".txt" (18 to 12); equal prefixes mean the
                // same minute.
                if ((curTime.substring(0, curTime.length() - 2))
                        .equals(lastLogName.substring(0,lastLogName.length() - 6))) {
                    File logFile = new File(logFiles.get(logFiles.size() - 1));
                    logFile.delete();// 在同一分钟的情况下，删除上一个文件
                    writeLogFile(curTime);// 写入
                } else {// 如果不是在同一分钟
                    writeLogFile(curTime);// 就直接写入
                }
            }

        } catch (Exception e) {
            // A last name shorter than six characters, such as "a.txt", makes the substring throw;
            // the error is logged and no log is written.
            Logger.error(e);
        }
    }
}

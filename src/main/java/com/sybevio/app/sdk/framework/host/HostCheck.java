/*
 * Checks on the PoolThreadService idle queue whether host names are reachable, reporting through
 * CallBack with SUCCESS (1) or FAIL (0) plus a message. checkHost resolves one name through DNS,
 * checkHost2 pings it once, and checkArrayHostCheck resolves a list and reports the first host
 * whose address is dotted IPv4. isCorrectIp is shared by both DNS paths. Every callback is invoked
 * from inside the queued task, not on the caller's thread.
 */
package com.sybevio.app.sdk.framework.host;

import android.text.TextUtils;

import com.sybevio.app.sdk.framework.PoolSdkLog;
import com.sybevio.app.sdk.framework.PoolThreadService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * domain校验： 格式校验 -》 dns校验
 */
public class HostCheck {

    public interface CallBack {
        int SUCCESS = 1;
        int FAIL = 0;

        // 1==成功 0==失败
        void result(int code,String msg);
    }

    /**
     * 判断是否ip地址
     */
    private boolean isCorrectIp(String ipString) {
        // Only four dot-separated groups of one to three digits match, so an IPv6 address from
        // getHostAddress fails. The range loop then rejects values such as 256.1.1.1. parseInt
        // cannot fail, since the groups are digits only.
        String rexp = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";
        Pattern pat = Pattern.compile(rexp);
        Matcher mat = pat.matcher(ipString);
        if (mat.matches()) {
            String[] ipStrings = ipString.split("\\.");
            for (String ipPart : ipStrings) {
                int ipNum = Integer.parseInt(ipPart);
                if (ipNum < 0 || ipNum > 255) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hosts are tried in list order. The first that resolves to an IPv4 address gets SUCCESS, with
     * the host name itself as msg, and the remaining hosts are skipped. Unresolvable names are
     * skipped. If none qualifies, including an empty list, exactly one FAIL with "all fail" is
     * sent.
     */
    public void checkArrayHostCheck(final List<String> hostList, final CallBack callBack) {
        PoolThreadService.getInstance().addIdleTask(new Runnable() {
            @Override
            public void run() {
                boolean found = false;
                for (String host : hostList) {
                    PoolSdkLog.logError("checkArrayHostCheck:" + host);
                    try {
                        InetAddress addr = InetAddress.getByName(host);
                        String ipAddress = addr.getHostAddress();
                        if (!TextUtils.isEmpty(ipAddress)) {
                            if (isCorrectIp(ipAddress)) {
                                found = true;
                                callBack.result(CallBack.SUCCESS, host);
                                break;
                            }
                        }
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                }
                if (!found) {
                    callBack.result(CallBack.FAIL, "all fail");
                }
            }
        });

    }

    /**
     * On success the message is only "host valid", not the address. The single result is reported
     * from the finally block, after either a lookup or a failure.
     */
    public void checkHost(final String host, final CallBack callBack) {

        PoolThreadService.getInstance().addIdleTask(new Runnable() {
            @Override
            public void run() {
                String ipAddress = null;
                try {
                    InetAddress addr = InetAddress.getByName(host);
                    ipAddress = addr.getHostAddress();
                } catch (UnknownHostException e) {
                    // A failed lookup leaves the exception text in ipAddress, which isn't an IP,
                    // so the result is FAIL with "err:" plus that text. The empty-string
                    // concatenation turns a null message into the text "null".
                    ipAddress = "" + e.getMessage();
                    e.printStackTrace();
                } finally {
                    PoolSdkLog.logInfo("ipAddress:" + ipAddress);
                    if (ipAddress != null) {
                        if (isCorrectIp(ipAddress)) {
                            callBack.result(CallBack.SUCCESS, "host valid");
                        } else {
                            callBack.result(CallBack.FAIL, "err:" + ipAddress);
                        }
                    } else {
                        callBack.result(CallBack.FAIL, "err:" + ipAddress);
                    }
                }
            }
        });
    }

    /**
     * Sends one ping with a 15-second deadline and blocks the worker until it exits. Exit status 0
     * means a reply came back. Any other status, or -1 when the process could not start or the
     * wait failed, reports FAIL with the status and error text.
     */
    public void checkHost2(final String host, final CallBack callBack) {

        PoolThreadService.getInstance().addIdleTask(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                Process p = null;
                String errorInfo = "";
                try {
                    p = Runtime.getRuntime().exec("/system/bin/ping -c 1 -w 15 " + host);
                    status = p.waitFor();
                } catch (Exception e) {
                    errorInfo = "" + e.getMessage();
                    e.printStackTrace();
                } finally {
                    if (p != null) {
                        // The ping process is destroyed on every path, after the exit status has
                        // been read.
                        p.destroy();
                    }
                    PoolSdkLog.logInfo("status1:" + status);
                    if (status == 0) {
                        callBack.result(CallBack.SUCCESS, "host valid");
                    } else {
                        callBack.result(CallBack.FAIL, "status:" + status + "err:" + errorInfo);
                    }
                }
            }
        });
    }
}

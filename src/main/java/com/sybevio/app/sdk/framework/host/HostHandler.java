/*
 * Keeps the main and static host names usable. Each configured host is checked by DNS first and by
 * ping second; only when both fail are replacement domain lists fetched from configured domain API
 * URLs and checked. The first host that resolves is saved back into config. The eager singleton
 * from getInstance runs these checks through checkHost, and getDomainUrlByApi lets callers fetch
 * and check a list on demand. All work is chained through HostCheck callbacks and
 * PoolThreadService tasks, so results arrive asynchronously.
 */
package com.sybevio.app.sdk.framework.host;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sybevio.app.sdk.framework.PoolNetWorkUtils;
import com.sybevio.app.sdk.framework.PoolSdkConfig;
import com.sybevio.app.sdk.framework.PoolSdkLog;
import com.sybevio.app.sdk.framework.PoolThreadService;

import java.util.List;

public class HostHandler {
    private HostCheck hostCheck = new HostCheck();
    private static final HostHandler INSTANCE = new HostHandler();

    private HostHandler() {
    }

    /**
     * The chain has three steps: DNS success ends it; DNS failure triggers a ping; ping failure
     * queues a task that walks the API URLs. The first non-empty list from those URLs goes to
     * checkArrayHostCheck, which reports to hostCallBack. hostCallBack is only ever reached
     * through checkArrayHostCheck, so it is never called when the current host is fine or when
     * every API URL fails or returns an empty list.
     */
    private void checkCurrentHostValid(final String host, final List<String> listDomainHostApiUrl, final HostCheck.CallBack hostCallBack) {
        // An empty host or an empty or null API list starts nothing.
        if (!TextUtils.isEmpty(host) && listDomainHostApiUrl != null && listDomainHostApiUrl.size() > 0) {
            //解析主域名，测试是否可用
            getHostCheck().checkHost(host, new HostCheck.CallBack() {
                @Override
                public void result(final int code, String msg) {
                    if (code == HostCheck.CallBack.FAIL) {
                        //解析失败时再ping主域名
                        getHostCheck().checkHost2(host, new HostCheck.CallBack() {
                            @Override
                            public void result(final int code, String msg) {
                                //ping也失败时从域名接口获取备用域名
                                if (code == HostCheck.CallBack.FAIL) {
                                    PoolThreadService.getInstance().addIdleTask(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (String domainUrl : listDomainHostApiUrl) {
                                                PoolSdkLog.logInfo("domainUrl:" + domainUrl);
                                                try {
                                                    List<String> list = PoolNetWorkUtils.httpGetRequestSync2(domainUrl);
                                                    if (list != null && list.size() > 0) {
                                                        //获取到域名列表之后就结束循环，不再向下请求
                                                        getHostCheck().checkArrayHostCheck(list, hostCallBack);
                                                        break;
                                                    }
                                                } catch (Exception e) {
                                                    // A failing API URL only moves the loop on to the
                                                    // next one.
                                                    continue;
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Single-URL form of checkCurrentHostValid. Here the fetch runs directly inside the ping
     * callback, with no extra queued task, and failures are only printed.
     */
    private void checkCurrentHostValid2(final String host, final String domainHostApiUrl, final HostCheck.CallBack hostCallBack) {
        PoolSdkLog.logError("checkCurrentHostValid" + host);
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(domainHostApiUrl)) {
            getHostCheck().checkHost(host, new HostCheck.CallBack() {
                @Override
                public void result(final int code, String msg) {
                    if (code == HostCheck.CallBack.FAIL) {
                        getHostCheck().checkHost2(host, new HostCheck.CallBack() {
                            @Override
                            public void result(final int code, String msg) {
                                if (code == HostCheck.CallBack.FAIL) {
                                    try {
                                        List<String> list = PoolNetWorkUtils.httpGetRequestSync2(domainHostApiUrl);
                                        if (list != null && list.size() > 0) {
                                            getHostCheck().checkArrayHostCheck(list, hostCallBack);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /***
     * 主服务主机测试
     */
    private void checkMainHost(Context context) {
        String logincheckurl = PoolSdkConfig.getConfigByKey("logincheckurl");
        Uri uri = Uri.parse(logincheckurl);
        // The host is taken from the configured login check URL; an empty host stops
        // checkCurrentHostValid before any check.
        String host = uri.getHost();
        List<String> listDomainHostApiUrl = PoolSdkConfig.getDomainArrayByKey("api");
        if (listDomainHostApiUrl == null || listDomainHostApiUrl.size() == 0) {
            return;
        }
        checkCurrentHostValid(host, listDomainHostApiUrl, new HostCheck.CallBack() {
            @Override
            public void result(int code, String msg) {
                // On success the msg from checkArrayHostCheck is the working host name, and it is
                // stored as the main URL; failures leave config unchanged.
                if (code == HostCheck.CallBack.SUCCESS) {
                    PoolSdkConfig.saveConfigMainUrl(context, msg);
                }
            }
        });
    }

    /**
     * static静态域名测试
     */
    private void checkStaticHost(Context context) {
        String staticUrl = PoolSdkConfig.getConfigByKey("staticurl");
        // Unlike the main host check, nothing happens when staticurl is empty.
        if (!TextUtils.isEmpty(staticUrl)) {
            Uri uri = Uri.parse(staticUrl);
            String host = uri.getHost();
            List<String> listDomainHostApiUrl = PoolSdkConfig.getDomainArrayByKey("static");
            if (listDomainHostApiUrl == null || listDomainHostApiUrl.size() == 0) {
                return;
            } else {
                checkCurrentHostValid(host, listDomainHostApiUrl, new HostCheck.CallBack() {
                    @Override
                    public void result(int code, String msg) {
                        if (code == HostCheck.CallBack.SUCCESS) {
                            PoolSdkConfig.saveConfigStaticUrl(context, msg);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns the shared HostCheck, creating it under the instance lock if the field is null.
     */
    private HostCheck getHostCheck() {
        synchronized (this) {
            if (hostCheck == null) {
                hostCheck = new HostCheck();
            }
            return hostCheck;
        }
    }

    public static HostHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Both checks are started one after the other without waiting, so their results arrive
     * independently.
     */
    public void checkHost(Context context) {
        // check mainhost
        checkMainHost(context);
        // check statichost
        checkStaticHost(context);
    }

    /**
     * typeHost is a key for getDomainArrayByKey, as "api" and "static" are above.
     */
    public void getDomainUrlByApi(String typeHost, HostCheck.CallBack callBack) {
        List<String> listDomainHostApiUrl = PoolSdkConfig.getDomainArrayByKey(typeHost);
        getDomainUrlByApi(listDomainHostApiUrl, callBack);
    }

    /**
     * Unlike checkCurrentHostValid, this skips testing any current host and goes straight to the
     * API URLs. Null inputs are logged and return with no callback. When a list is found, the
     * result comes from checkArrayHostCheck; otherwise a single FAIL with "get fail" is sent.
     */
    public void getDomainUrlByApi(final List<String> listDomainHostApiUrl, final HostCheck.CallBack hostCallBack) {
        PoolSdkLog.logInfo("getDomainUrlByApi");
        PoolThreadService.getInstance().addIdleTask(new Runnable() {
            @Override
            public void run() {
                boolean status = false;
                if (hostCallBack == null || listDomainHostApiUrl == null) {
                    PoolSdkLog.logError("CallBack or Domain data is null");
                    return;
                }

                for (String domainUrl : listDomainHostApiUrl) {
                    PoolSdkLog.logInfo("getDomainUrlByApi:" + domainUrl);
                    try {
                        List<String> list = PoolNetWorkUtils.httpGetRequestSync2(domainUrl);
                        if (list != null && list.size() > 0) {
                            status = true;
                            getHostCheck().checkArrayHostCheck(list, hostCallBack);
                            break;
                        }
                    } catch (Exception e) {
                        // A request failure only moves on to the next API URL.
                        continue;
                    }
                }
                // hostCallBack cannot be null here, because of the early return above.
                if (!status && hostCallBack != null) {
                    hostCallBack.result(HostCheck.CallBack.FAIL, "get fail");
                }
            }
        });
    }
}

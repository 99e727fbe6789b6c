/*
 * Sends POST requests through xUtils to an HTTPS backend whose URL path is the function name
 * fName, packing all parameters into one encrypted conditionParam field. Each method serializes a
 * JSONObject, takes an MD5 of that text, splices it in as a securityKey member, URL-encodes the
 * result as UTF-8 and encrypts it with RSAUtils' public-key routine to Base64. Results reach the
 * caller's listener through AppAjaxCallback or AppAjaxCacheCallback wrappers, and the upload
 * methods also attach compressed images as multipart parts. An exception while building or
 * submitting a request is caught, printed and reported with a toast.
 */
package com.sydara.app.client.util.net;

import android.content.Context;
import android.widget.Toast;

import com.sydara.app.client.app.AppContext;
import com.sydara.app.client.bean.Constants;
import com.sydara.app.client.util.SystemOutUtil;

import dev.mirror.library.android.util.MD5Util;
import dev.mirror.library.android.util.base64.RSAUtils;
import dev.mirror.library.android.util.compresshelper.CompressHelper;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.xutils.common.util.KeyValue;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

public class AppHttpClient implements Constants {

    /**
     * Toast text shown when building or submitting a request throws; it reads as a network-error,
     * try-again-later notice.
     */
    private static String TOAST_STR = "网络异常,请稍后重试";
    /**
     * TLS context cached across calls by getSSLContext; null until getSSLContext first assigns it.
     */
    private static SSLContext mSSLContext;

    /**
     * @param fName
     * @param p        请求参数
     * @param listener 结果回调
     */

    public <T> void postData(String fName, final JSONObject p, final AppAjaxCallback.onRecevierDataListener<T> listener) {
        // Only exceptions thrown while assembling and submitting the request land in the catch;
        // outcomes of the asynchronous post itself are left to AppAjaxCallback.
        try {
            JSONObject jp = p;
            // With no parameters the body is just {"fname": <fName>}; a caller-supplied object is
            // sent as it is, without fname added.
            if (jp == null) {
                jp = new JSONObject();
                jp.put("fname", fName);
            }
            String str = jp.toString();
            // The digest covers the JSON text before securityKey exists, so it hashes exactly the
            // other members in this serialization order.
            String md5 = MD5Util.getKeyMD5(str);
            SystemOutUtil.show("=========jb=======>>>",  jp.toString());
            // Worked example: {"a":1} loses its braces to give "a":1, gains ,"securityKey":"<md5>"
            // and is rewrapped as {"a":1,"securityKey":"<md5>"}, which is then URL-encoded and
            // encrypted.
            str = str.substring(1, str.length() - 1);
            str = str + ",\"securityKey\":\"" + md5 + "\"";
            // URL-encoding happens before encryption, so the ciphertext wraps percent-encoded
            // text; the Base64 output becomes the sole request field conditionParam.
            str = RSAUtils.encryptPublicWithBase64(URLEncoder.encode("{" + str + "}", "utf-8"));
            // fName is appended unencoded as the URL path.
            String url = "https://backend.example/" + fName;
            AppAjaxParam param = new AppAjaxParam(fName, url);
            param.addParameter("conditionParam", str);
            // The SSL socket factory is attached only when AppContext.getInstance() is non-null;
            // otherwise the request goes out without it.
            if (AppContext.getInstance() != null) {
                SSLSocketFactory sslSocketFactory = SSLSocketFactoryUtil.getSSLSocketFactory(AppContext.getInstance());
                param.setSslSocketFactory(sslSocketFactory);
            }
            // The post returns at once; results arrive later through the AppAjaxCallback that
            // wraps the listener.
            x.http().post(param, new AppAjaxCallback<T>(listener));
        } catch (Exception e) {
            e.printStackTrace();
            if (AppContext.getInstance() != null) {
                Toast.makeText(AppContext.getInstance(), TOAST_STR, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same request pipeline as postData but with an untyped onResultListener, and it also prints
     * the URL and the encrypted payload to standard output.
     */
    public void postData2(String fName, JSONObject jp, final AppAjaxCallback.onResultListener listener) {
        try {
            if (jp == null) {
                jp = new JSONObject();
                jp.put("fname", fName);
            }
            SystemOutUtil.show("=========jb=======>>>",  jp.toString());

            String str = jp.toString();
            String md5 = MD5Util.getKeyMD5(str);
            str = str.substring(1, str.length() - 1);
            str = str + ",\"securityKey\":\"" + md5 + "\"";
            str = RSAUtils.encryptPublicWithBase64(URLEncoder.encode("{" + str + "}", "utf-8"));
            String url = "https://backend.example/" + fName;
            System.out.println("请求链接" + url + "请求参数" + str);
            AppAjaxParam param = new AppAjaxParam(fName, url);
            param.addParameter("conditionParam", str);
            if (AppContext.getInstance() != null) {
                SSLSocketFactory sslSocketFactory = SSLSocketFactoryUtil.getSSLSocketFactory(AppContext.getInstance());
                param.setSslSocketFactory(sslSocketFactory);
            }
            x.http().post(param, new AppAjaxCallback(listener));
        } catch (Exception e) {
            e.printStackTrace();
            if (AppContext.getInstance() != null) {
                Toast.makeText(AppContext.getInstance(), TOAST_STR, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Uploads one image: the only encrypted parameter is the user token from AppContext, and the
     * file is compressed before being added as the multipart part named images.
     */
    public void postUploadImg(String fName, String fileName, final AppAjaxCallback.onResultListener listener) {
        try {
            JSONObject p = new JSONObject();
            p.put("token", AppContext.getUserToken());
            String str = p.toString();
            String md5 = MD5Util.getKeyMD5(str);
            str = str.substring(1, str.length() - 1);
            str = str + ",\"securityKey\":\"" + md5 + "\"";
            str = RSAUtils.encryptPublicWithBase64(URLEncoder.encode("{" + str + "}", "utf-8"));
            String url = "https://backend.example/" + fName;
            AppAjaxParam param = new AppAjaxParam(fName, url);
            param.addParameter("conditionParam", str);
            List<KeyValue> list = new ArrayList<KeyValue>();
            // The File returned by compressToFile is what gets sent, not the original path.
            list.add(new KeyValue("images", CompressHelper.getDefault(AppContext.getInstance()).compressToFile(new File(fileName))));

            MultipartBody body = new MultipartBody(list, "UTF-8");
            param.setRequestBody(body);
            // Unlike postData, no SSL socket factory is set on these upload params.
            x.http().post(param, new AppAjaxCallback(listener));
        } catch (Exception e) {
            e.printStackTrace();
            if (AppContext.getInstance() != null) {
                Toast.makeText(AppContext.getInstance(), TOAST_STR, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Identical to postUploadImg except that the token comes from AppContext.getTeacherToken.
     */
    public void postUploadTeacherImg(String fName, String fileName, final AppAjaxCallback.onResultListener listener) {
        try {
            JSONObject p = new JSONObject();
            p.put("token", AppContext.getTeacherToken());
            String str = p.toString();
            String md5 = MD5Util.getKeyMD5(str);
            str = str.substring(1, str.length() - 1);
            str = str + ",\"securityKey\":\"" + md5 + "\"";
            str = RSAUtils.encryptPublicWithBase64(URLEncoder.encode("{" + str + "}", "utf-8"));
            String url = "https://backend.example/" + fName;
            AppAjaxParam param = new AppAjaxParam(fName, url);
            param.addParameter("conditionParam", str);
            List<KeyValue> list = new ArrayList<KeyValue>();
            list.add(new KeyValue("images", CompressHelper.getDefault(AppContext.getInstance()).compressToFile(new File(fileName))));

            MultipartBody body = new MultipartBody(list, "UTF-8");
            param.setRequestBody(body);
            x.http().post(param, new AppAjaxCallback(listener));
        } catch (Exception e) {
            e.printStackTrace();
            if (AppContext.getInstance() != null) {
                Toast.makeText(AppContext.getInstance(), TOAST_STR, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Uploads several images with caller-supplied parameters; p must be non-null, since
     * p.toString() on null throws and drops into the catch.
     */
    public void postUploadImgs(String fName, JSONObject p, List<String> fileNames, final AppAjaxCallback.onResultListener listener) {
        try {
            String str = p.toString();
            String md5 = MD5Util.getKeyMD5(str);
            str = str.substring(1, str.length() - 1);
            str = str + ",\"securityKey\":\"" + md5 + "\"";
            str = RSAUtils.encryptPublicWithBase64(URLEncoder.encode("{" + str + "}", "utf-8"));
            String url = "https://backend.example/" + fName;
            AppAjaxParam param = new AppAjaxParam(fName, url);
            param.addParameter("conditionParam", str);
            List<KeyValue> list = new ArrayList<KeyValue>();
            // Each file is compressed on its own, and every part shares the key images, in list
            // order.
            for (String f : fileNames) {
                list.add(new KeyValue("images", CompressHelper.getDefault(AppContext.getInstance()).compressToFile(new File(f))));
            }
            MultipartBody body = new MultipartBody(list, "UTF-8");
            param.setRequestBody(body);
            x.http().post(param, new AppAjaxCallback(listener));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(AppContext.getInstance(), TOAST_STR, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Encrypts a required non-null p the same way, but results go through AppAjaxCacheCallback and
     * its cache listener, and no SSL socket factory is attached.
     */
    public void postCacheData(String fName, JSONObject p, final AppAjaxCacheCallback.onCacheResultListener listener) {
        try {
            String str = p.toString();
            String md5 = MD5Util.getKeyMD5(str);
            str = str.substring(1, str.length() - 1);
            str = str + ",\"securityKey\":\"" + md5 + "\"";
            str = RSAUtils.encryptPublicWithBase64(URLEncoder.encode("{" + str + "}", "utf-8"));
            String url = "https://backend.example/" + fName;
            AppAjaxParam param = new AppAjaxParam(fName, url);
            param.addParameter("conditionParam", str);
            x.http().post(param, new AppAjaxCacheCallback(listener));
        } catch (Exception e) {
            e.printStackTrace();
            if (AppContext.getInstance() != null) {
                Toast.makeText(AppContext.getInstance(), TOAST_STR, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Builds a TLS context once, with a trust manager that trusts only chains ending in the
     * certificate bundled in the app assets, and returns the cached instance on later calls;
     * exceptions are printed and the field is returned as it stands.
     */
    private static SSLContext getSSLContext(Context context) {
        if (mSSLContext == null) {
            try {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                InputStream inputStream = context.getAssets().open("yanbaba.cc.cer");
                Certificate cer = null;
                try {
                    cer = certificateFactory.generateCertificate(inputStream);
                } catch (Exception e) {
                } finally {
                    inputStream.close();
                }
                String keyStoreType = KeyStore.getDefaultType();
                KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                // Loading with null creates an empty in-memory key store, so the bundled
                // certificate becomes its single trust anchor.
                keyStore.load(null, null);
                keyStore.setCertificateEntry("trust", cer);
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                tmf.init(keyStore);
                mSSLContext = SSLContext.getInstance("TLS");
                mSSLContext.init(null, tmf.getTrustManagers(), new SecureRandom());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mSSLContext;
    }

}

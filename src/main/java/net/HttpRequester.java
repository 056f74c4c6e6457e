/*
 * Sends HTTP requests to one URL with a shared set of form fields and request headers, returning
 * the body as UTF-8 text or, for uploads, the boolean "success" field of a JSON reply. Form fields
 * are collected first with addFormField, then one public call opens a connection. fetchText puts
 * the fields in the query string and uses sendGet, fetchPostText writes them as the request body
 * through sendPost, and the upload methods build a multipart body in uploadFile. Whether
 * connections are treated as HTTPS is fixed once for the whole class by useHttps, and failures
 * become an empty string or false.
 */
package net;

import android.util.Log;

import com.obreria.h5player.App;
import com.obreria.h5player.StringResources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP 客户端
 */
public final class HttpRequester
{

    /**
     * Read from a string resource once, when the class loads, and shared by every instance. When
     * true, each connection is cast to HttpsURLConnection, so the URL scheme has to be https; when
     * false, it is cast to HttpURLConnection.
     */
    private static final boolean useHttps =
            Boolean.parseBoolean(App.getInstance().getResources().getString(StringResources.https));

    private String url = "";
    /**
     * Holds one value per field name, and pairs come out in HashMap iteration order, so the order
     * of fields in the query or body is not fixed.
     */
    private HashMap<String, String> formFields = new HashMap<>();
    /**
     * Applied after the built-in request properties, so an entry with the same name replaces the
     * built-in value.
     */
    private HashMap<String, String> headers = new HashMap<>();

    public HttpRequester(String url)
    {
        this.url = url;
    }

    /**
     * Writes fields as key=value pairs joined by &, URL-encoding only the values in UTF-8: fields
     * a = "x y" and b = "1" give a=x+y&b=1, in either order. Nothing is written when there are no
     * fields.
     */
    private void writeForm(DataOutputStream out) throws IOException
    {
        if (formFields.isEmpty()) return;

        StringBuilder sb = new StringBuilder();
        // 发送表单数据
        for (Map.Entry<String, String> e : formFields.entrySet())
        {
            sb.append(e.getKey());
            sb.append("=");
            sb.append(URLEncoder.encode(e.getValue(), "utf-8"));
            sb.append("&");
        }
        //如果有内容
        if (sb.length() > 0)
        {
            //删除最后一个字符
            sb.deleteCharAt(sb.length() - 1);
        }

        out.write(sb.toString().getBytes("utf-8"));
    }

    /**
     * Builds the same encoded pairs as writeForm and appends them after a ?; with no fields the
     * link is returned unchanged.
     */
    private String appendQuery(String link) throws UnsupportedEncodingException
    {
        if (formFields.isEmpty()) return link;

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : formFields.entrySet())
        {
            sb.append(e.getKey());
            sb.append("=");
            sb.append(URLEncoder.encode(e.getValue(), "utf-8"));
            sb.append("&");
        }
        if (sb.length() > 0)
        {
            sb.deleteCharAt(sb.length() - 1);
        }
        return link + "?" + sb.toString();
    }

    private void applyHeaders(HttpURLConnection con)
    {
        if (headers.isEmpty()) return;
        for (Map.Entry<String, String> e : headers.entrySet())
        {
            con.setRequestProperty(e.getKey(), e.getValue());
        }
    }

    /**
     * Configures the connection for GET and returns its input stream only when the response code
     * is 200. Any other code, or any exception, gives null; a failed cast when the URL scheme and
     * useHttps disagree is one such exception.
     */
    private InputStream sendGet(URLConnection conn)
    {
        try
        {
            int code = 0;
            if (useHttps)
            {
                // The socket factory is installed before the request is sent, so the TLS handshake
                // uses it when getResponseCode connects.
                SSLSocketFactory ssf = createTrustAllSocketFactory();
                HttpsURLConnection httpsCon = (HttpsURLConnection) conn;
                httpsCon.setSSLSocketFactory(ssf);

                // Both timeouts are 30000 ms; a stalled connect or read throws, which is caught
                // below and ends in null.
                httpsCon.setReadTimeout(30000);
                httpsCon.setConnectTimeout(30000);
                httpsCon.setUseCaches(false);

                httpsCon.setRequestMethod("GET");
                httpsCon.setRequestProperty("Charset", "utf-8");
                httpsCon.setRequestProperty("connection", "keep-alive");

                applyHeaders(httpsCon);

                // getResponseCode sends the request, so every property has to be set before this
                // line.
                code = httpsCon.getResponseCode();
                Log.d("HttpClient", "response code:" + code);
                if (code == HttpURLConnection.HTTP_OK)
                {
                    return httpsCon.getInputStream();
                }
            }
            else
            {
                HttpURLConnection httpCon = (HttpURLConnection) conn;
                httpCon.setReadTimeout(30000);
                httpCon.setConnectTimeout(30000);
                httpCon.setUseCaches(false);

                httpCon.setRequestMethod("GET");
                httpCon.setRequestProperty("Charset", "utf-8");
                httpCon.setRequestProperty("connection", "keep-alive");

                applyHeaders(httpCon);

                code = httpCon.getResponseCode();
                Log.d("HttpClient", "response code:" + code);
                if (code == HttpURLConnection.HTTP_OK)
                {
                    return httpCon.getInputStream();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same setup as sendGet, plus doOutput so the form can go in the body. The fields are
     * written and flushed before getResponseCode sends the request. Exceptions are swallowed
     * without logging and give null.
     */
    private InputStream sendPost(URLConnection conn)
    {
        try
        {
            if (useHttps)
            {
                SSLSocketFactory ssf = createTrustAllSocketFactory();
                HttpsURLConnection httpsCon = (HttpsURLConnection) conn;
                httpsCon.setSSLSocketFactory(ssf);

                httpsCon.setReadTimeout(30000);
                httpsCon.setConnectTimeout(30000);
                httpsCon.setDoInput(true);
                httpsCon.setDoOutput(true);
                httpsCon.setUseCaches(false);

                httpsCon.setRequestMethod("POST");
                httpsCon.setRequestProperty("Charset", "utf-8");
                httpsCon.setRequestProperty("connection", "keep-alive");

                applyHeaders(httpsCon);

                DataOutputStream out = new DataOutputStream(httpsCon.getOutputStream());
                writeForm(out);
                // The stream is only flushed, not closed; the body is complete by the time
                // getResponseCode reads the reply.
                out.flush();

                if (httpsCon.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    return httpsCon.getInputStream();
                }
            }
            else
            {
                HttpURLConnection httpCon = (HttpURLConnection) conn;
                httpCon.setReadTimeout(30000);
                httpCon.setConnectTimeout(30000);
                httpCon.setDoInput(true);
                httpCon.setDoOutput(true);
                httpCon.setUseCaches(false);

                httpCon.setRequestMethod("POST");
                httpCon.setRequestProperty("Charset", "utf-8");
                httpCon.setRequestProperty("connection", "keep-alive");

                applyHeaders(httpCon);

                DataOutputStream out = new DataOutputStream(httpCon.getOutputStream());
                writeForm(out);
                out.flush();

                if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    return httpCon.getInputStream();
                }
            }
        }
        catch (Exception ignored)
        {
        }
        return null;
    }

    /**
     * Builds a TLS context and returns its socket factory, or logs the error and returns null if
     * the context cannot be created.
     */
    private static SSLSocketFactory createTrustAllSocketFactory()
    {
        try
        {
            // The platform's trusted certificates check the server.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            return sslContext.getSocketFactory();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts one multipart/form-data part named file, with entity as its filename and every byte
     * left in fin as its content, then reports the server's success flag. Form fields go into the
     * query string, not into the multipart body.
     */
    private boolean uploadFile(String entity, ByteArrayInputStream fin)
    {
        UUID uuid = UUID.randomUUID();
        // A fresh random UUID for each call marks the part; the same value must appear in the
        // Content-Type header and in both delimiters.
        String BOUNDARY = uuid.toString();
        String PREFIX = "--", LINEND = "\r\n";
        String MULTIPART_FROM_DATA = "multipart/form-data";
        String CHARSET = "utf-8";

        try
        {
            if (useHttps)
            {
                SSLSocketFactory ssf = createTrustAllSocketFactory();
                String furl = appendQuery(url);
                URL urlx = new URL(furl);
                HttpsURLConnection httpsCon = (HttpsURLConnection) urlx.openConnection();
                httpsCon.setSSLSocketFactory(ssf);

                httpsCon.setReadTimeout(30000);
                httpsCon.setConnectTimeout(30000);
                httpsCon.setDoInput(true);
                httpsCon.setDoOutput(true);
                httpsCon.setUseCaches(false);

                httpsCon.setRequestMethod("POST");
                httpsCon.setRequestProperty("Charset", CHARSET);
                httpsCon.setRequestProperty("connection", "keep-alive");
                // Set before applyHeaders, so a custom Content-Type header would replace this one
                // and drop the boundary.
                httpsCon.setRequestProperty("Content-Type",
                        MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);

                applyHeaders(httpsCon);

                DataOutputStream ds = new DataOutputStream(httpsCon.getOutputStream());
                StringBuilder sb = new StringBuilder();
                //数据开始
                sb.append(PREFIX).append(BOUNDARY).append(LINEND);
                sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
                        .append(entity).append("\"").append(LINEND);
                sb.append("Content-Type: application/octet-stream; charset=")
                        .append(CHARSET).append(LINEND);
                sb.append(LINEND);
                // The part headers are encoded with the platform default charset; entity is
                // inserted into the filename as given.
                ds.write(sb.toString().getBytes());

                byte[] buffer = new byte[1024];
                int length = -1;
                //开始写数据
                while ((length = fin.read(buffer)) != -1)
                {
                    ds.write(buffer, 0, length);
                }

                // The content is followed by CRLF, then the closing delimiter, which is the
                // boundary with -- on both sides.
                ds.write(LINEND.getBytes());
                //请求结束标志
                String end = PREFIX + BOUNDARY + PREFIX + LINEND;
                ds.write(end.getBytes());
                ds.flush();
                ds.close();

                // Closing the stream above finishes the body. Only a 200 reply is read, parsed as
                // JSON, and its success field returned; a malformed reply or a missing field
                // raises JSONException and yields false.
                int code = httpsCon.getResponseCode();
                Log.d("HttpClient", "response code:" + code);
                if (code == HttpURLConnection.HTTP_OK)
                {
                    InputStream is = httpsCon.getInputStream();
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    int i = -1;
                    // Reuses the upload buffer and stops when read returns 0 or -1.
                    while ((i = is.read(buffer)) > 0)
                    {
                        bout.write(buffer, 0, i);
                    }
                    is.close();
                    byte[] arr = bout.toByteArray();
                    String jsresult = new String(arr, 0, arr.length, "utf-8");

                    JSONObject jo = new JSONObject(jsresult);
                    return jo.getBoolean("success");
                }
                else
                {
                    return false;
                }
            }
            else
            {
                // Follows the same sequence as the HTTPS branch but sets no socket factory.
                String furl = appendQuery(url);
                URL urlx = new URL(furl);
                HttpURLConnection httpCon = (HttpURLConnection) urlx.openConnection();

                httpCon.setReadTimeout(30000);
                httpCon.setConnectTimeout(30000);
                httpCon.setDoInput(true);
                httpCon.setDoOutput(true);
                httpCon.setUseCaches(false);

                httpCon.setRequestMethod("POST");
                httpCon.setRequestProperty("Charset", CHARSET);
                httpCon.setRequestProperty("connection", "keep-alive");
                httpCon.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);

                applyHeaders(httpCon);

                DataOutputStream ds = new DataOutputStream(httpCon.getOutputStream());
                StringBuilder sb = new StringBuilder();
                //数据开始
                sb.append(PREFIX).append(BOUNDARY).append(LINEND);
                sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
                        .append(entity).append("\"").append(LINEND);
                sb.append("Content-Type: application/octet-stream; charset=")
                        .append(CHARSET).append(LINEND);
                sb.append(LINEND);
                ds.write(sb.toString().getBytes());

                byte[] buffer = new byte[1024];
                int length = -1;
                //开始写数据
                while ((length = fin.read(buffer)) != -1)
                {
                    ds.write(buffer, 0, length);
                }

                ds.write(LINEND.getBytes());
                //请求结束标志
                String end = PREFIX + BOUNDARY + PREFIX + LINEND;
                ds.write(end.getBytes());
                ds.flush();
                ds.close();

                int code = httpCon.getResponseCode();
                Log.d("HttpClient", "response code:" + code);
                if (code == HttpURLConnection.HTTP_OK)
                {
                    InputStream is = httpCon.getInputStream();
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    int i = -1;
                    while ((i = is.read(buffer)) > 0)
                    {
                        bout.write(buffer, 0, i);
                    }
                    is.close();
                    byte[] arr = bout.toByteArray();
                    String jsresult = new String(arr, 0, arr.length, "utf-8");

                    JSONObject jo = new JSONObject(jsresult);
                    return jo.getBoolean("success");
                }
                else
                {
                    return false;
                }
            }
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A second call with the same name replaces the earlier value.
     */
    public final void addFormField(String inputName, String fid)
    {
        formFields.put(inputName, fid);
    }

    /**
     * GETs url with the form fields as its query and returns the whole body decoded as UTF-8. It
     * returns an empty string on a non-200 reply or an I/O error.
     */
    public final String fetchText()
    {
        try
        {
            String fullLink = appendQuery(url);
            URL urlx = new URL(fullLink);
            URLConnection conn = urlx.openConnection();
            InputStream is = sendGet(conn);
            // A null stream means sendGet saw a non-200 code or caught an exception.
            if (is == null) return "";
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] buffer = new byte[1204];
            int i = -1;
            while ((i = is.read(buffer)) > 0)
            {
                bout.write(buffer, 0, i);
            }
            is.close();
            byte[] arr = bout.toByteArray();
            return new String(arr, 0, arr.length, "utf-8");
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * POSTs to url without a query, sending the form fields in the body. Returns the reply as
     * UTF-8, or an empty string on failure.
     */
    public final String fetchPostText()
    {
        try
        {
            URL urlx = new URL(url);
            URLConnection conn = urlx.openConnection();
            // sendPost returns null for a non-200 reply or any exception, so both cases end here
            // as an empty string.
            InputStream is = sendPost(conn);
            if (is == null) return "";
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] buffer = new byte[1204];
            int i = -1;
            while ((i = is.read(buffer)) > 0)
            {
                bout.write(buffer, 0, i);
            }
            is.close();
            byte[] arr = bout.toByteArray();
            return new String(arr, 0, arr.length, "utf-8");
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Uploads the bytes with the filename data.
     */
    public final boolean uploadData(byte[] data)
    {
        ByteArrayInputStream is = new ByteArrayInputStream(data);
        return uploadFile("data", is);
    }

    /**
     * Uploads the bytes with the literal filename *.zip.
     */
    public final boolean uploadZip(byte[] data)
    {
        ByteArrayInputStream is = new ByteArrayInputStream(data);
        return uploadFile("*.zip", is);
    }
}

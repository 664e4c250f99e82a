/*
 * Fetches a URL on a background thread, by GET or by a multipart POST whose body is built with
 * addFormField and addFile, and leaves the bytes for takeResponse. run first tries HttpConnection,
 * through an optional gateway prefix, and then falls back to a hand-written HTTP request over
 * SocketClient to socketHost. After a failure it can call itself again against the next entry of
 * Device.hosts. responseCode, finished and cancelled are shared between the worker thread and
 * callers: cancel sets cancelled, the read loops check it, and markDone clears it when the run
 * ends. Build the body first, close it with endMultipart, then call start or startThread.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import galaxy.Device;
import galaxy.Log;
import galaxy.Preloader;
import multime.MultiME;

public final class HttpRequest implements Runnable {

    private String url;
    private Thread thread;
    /**
     * 0 after success; any HTTP status other than 200 as the server sent it; 1 after an exception
     * or an empty socket reply; -1 when the socket could not connect. hasError reads it, and run
     * skips the socket fallback on 404.
     */
    private int responseCode;
    private byte response[];
    private ByteArrayOutputStream postBuffer;
    private boolean finished;
    private boolean forceHostRewrite;
    /**
     * Failed passes of run for the current start; each extra pass moves to another host, and
     * passes stop once this exceeds the number of Device.hosts entries.
     */
    private int retries;
    private static int bytesReceived;
    private static int bytesSent;
    /**
     * Rises each time the socket fallback runs and drops to 0 on any HttpConnection success; above
     * 5, run skips HttpConnection and goes straight to the socket. startThread does not reset it.
     */
    private int failCount;
    /**
     * volatile so the worker's read loops see a cancel made from another thread.
     */
    private volatile boolean cancelled;
    private int startCount;
    /**
     * When false, run skips HttpConnection and uses only the socket fallback.
     */
    private boolean sendImmediately;
    private static String gatewayUrl;
    private static String socketHost = "server.example";
    private Preloader preloader;
    /**
     * Kept so cancel can abort the socket while a request is in progress.
     */
    private SocketClient netConn;
    private static String lineEnd = "\r\n";
    /**
     * Set by appendRandom; doGet sends the p2 header only when the url carried a rand marker.
     */
    private boolean hasRandom;
    public static int randSeed = 0;
    /**
     * Upper bound on the bytes asked for in each read of a response of known length.
     */
    private static int chunkSize = 64;
    /**
     * Set by initMultipart; the body delimiters and the Content-Type header of doPost and
     * socketPost must all use the same value.
     */
    private String boundary = null;
    private boolean imageMode;
    private boolean cacheMode = true;

    static {
        MultiME.classLoaded("iu");
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    /**
     * With a Preloader set, the next run hands the work to it instead of making any request.
     */
    public final void setUrlAndPrepare(String url) {
        preloader = new Preloader(this);
        this.url = url;
    }

    /**
     * When true, run neither rotates through Device.hosts nor retries, and a GET that falls back
     * to the socket has its host replaced by socketHost.
     */
    public final void setForceHostRewrite(boolean forceHostRewrite) {
        this.forceHostRewrite = forceHostRewrite;
    }

    public final Thread start() {
        return startThread(true);
    }

    /**
     * Resets the retry count and the finished flag, then runs run on a fresh thread; the caller
     * polls isFinished or isBusy and collects the result with takeResponse.
     */
    public final Thread startThread(boolean sendImmediately) {
        retries = 0;
        finished = false;
        startCount++;
        this.sendImmediately = sendImmediately;
        thread = new Thread(this);
        thread.start();

        return thread;
    }

    /** True while a started run has not finished. */
    public final boolean isBusy() {
        return thread != null && !finished;
    }

    /** In image mode a reply that is not a PNG, JPEG or GIF image counts as a failed load. */
    public final void setImageMode(boolean imageMode) {
        this.imageMode = imageMode;
    }

    /** Without cache mode a GET asks that no cached copy be served. */
    public final void setCacheMode(boolean cacheMode) {
        this.cacheMode = cacheMode;
    }

    /**
     * Accepts only data longer than 3 bytes whose leading bytes match the PNG, JPEG or GIF
     * signature.
     */
    private static boolean isImage(byte[] d) {
        return d.length > 3 && ((d[0] == (byte) 0x89 && d[1] == 'P') || (d[0] == (byte) 0xFF && d[1] == (byte) 0xD8)
                || (d[0] == 'G' && d[1] == 'I' && d[2] == 'F'));
    }

    public final boolean isFinished() {
        return finished;
    }

    /**
     * Hands the response over and clears it, so a second call returns null until another run
     * completes.
     */
    public final byte[] takeResponse() {
        byte resp[] = response;
        response = null;
        return resp;
    }

    /**
     * Sends synchronously on the caller's thread, with no socket fallback or host rotation. If no
     * body was built, the exception is caught and response becomes null.
     */
    public final void sendPostBuffer() {
        try {
            response = doPost(url, postBuffer.toByteArray());
        } catch (Exception e) {
            response = null;
        }
        postBuffer = null;
    }

    private static String replaceHost(String url, String host) {
        int offset = "http://".length();
        int slash = url.indexOf("/", offset + 1);
        url = "http://" + host + url.substring(slash);

        return url;
    }

    /** The host of the socket fallback. */
    public static void setSocketHost(String host) {
        socketHost = host;
    }

    public static void setGateway(String gatewayUrl) {
        HttpRequest.gatewayUrl = gatewayUrl;
        Log.sout("set getway url = " + gatewayUrl);
    }

    /**
     * Ends a run: finished tells pollers the response is ready, and cancelled is cleared so the
     * next start is not aborted at once.
     */
    private void markDone() {
        finished = true;
        thread = null;
        cancelled = false;
    }

    public final void run() {
        responseCode = 0;
        // A url ending in rms only constructs ImageCache; no request is made and response is left
        // untouched.
        if (url != null && url.endsWith("rms")) {
            new ImageCache();
            markDone();
            return;
        }

        // The preloader is used for one run and then dropped, and any body that was built is
        // discarded.
        if (preloader != null) {
            postBuffer = null;
            preloader.load();
            preloader = null;
            markDone();
            return;
        }

        if (!forceHostRewrite && Device.hosts != null && retries > 0) {
            String newHost = null;

            String currentHost = url.substring(7, url.indexOf("/", 8));

            String host = Device.hosts[Device.hostIndex % Device.hosts.length];
            if (host.equals(currentHost)) {
                if (Device.hosts.length == 1) {
                    newHost = null;
                } else {
                    host = Device.hosts[(Device.hostIndex + 1) % Device.hosts.length];
                    Device.hostIndex++;
                    newHost = replaceHost(url, host);
                }
            } else {
                Device.hostIndex++;
                newHost = replaceHost(url, host);
            }

            url = newHost;
        }

        if (url != null) {
            String tmpUrl = url;

            if (gatewayUrl != null && gatewayUrl.length() != 0) {
                tmpUrl = gatewayUrl + tmpUrl.substring(7);
                Log.sout("URL with getway = " + tmpUrl);
            }

            ByteArrayOutputStream post = postBuffer;
            if (post != null) {
                String postCont = new String(post.toByteArray());
                Log.sout("postData = " + postCont);
                // The body size is counted once per pass, whether or not the send succeeds.
                bytesSent += post.size();
                if (sendImmediately && failCount <= 5) {
                    response = doPost(tmpUrl, post.toByteArray());
                    if (response != null) {
                        failCount = 0;
                    }
                } else {
                    response = null;
                }
                // A 404 is taken as final; any other uncancelled failure is sent again over the
                // socket to socketHost on port 121.
                if (responseCode != 404 && response == null && !cancelled) {
                    response = socketPost(tmpUrl, post.toByteArray(), "121");
                    failCount++;
                }
            } else {
                if (sendImmediately && failCount <= 5) {
                    response = doGet(tmpUrl);
                    if (response != null) {
                        failCount = 0;
                    }
                } else {
                    response = null;
                }

                if (responseCode != 404 && response == null && !cancelled) {
                    if (forceHostRewrite) {
                        tmpUrl = replaceHost(tmpUrl, socketHost);
                    }

                    response = socketGet(tmpUrl, "121");
                    failCount++;
                }
            }
            // In image mode a reply that is not an image is dropped and handled like any other
            // failure, so it can lead to a retry.
            if (imageMode && response != null && !isImage(response)) {
                response = null;
            }
            if (response != null) {
                bytesReceived += response.length;
            } else {
                // Retries by recursion while the pass count stays within the number of hosts, and
                // each new pass starts at the top, so the host rotation runs first. With hosts
                // null, a failed pass is final.
                if (!forceHostRewrite && !cancelled) {
                    retries++;
                    if (Device.hosts != null && retries <= Device.hosts.length) {
                        run();
                        return;
                    }
                }

            }
        }

        // The body is discarded after each run, so a new request must build it again.
        postBuffer = null;
        markDone();
    }

    /**
     * An unset property is written as the text null, because addFormField appends an empty string
     * to the value.
     */
    public final void addPropertyField(String key) {
        addFormField(key, System.getProperty(key));
    }

    // Appends a checksum of the "?rand=" part to the url
    private String appendRandom(String url) {
        hasRandom = false;
        final String R = "?rand=";
        int idx = url.indexOf(R);
        if (idx > 0) {
            randSeed = 0;

            String s = url.substring(idx);
            for (int i = 0; i < s.length(); i++) {
                randSeed += s.charAt(i);
            }
            randSeed += (url.length() - idx + 2);

            url = url + randSeed;
            hasRandom = true;
        }
        return url;
    }

    // Fallback: sends the POST request over a raw socket connection
    private byte[] socketPost(String url, byte data[], String port) {
        if (url.startsWith("http")) {
            url = url.substring(7);
        }
        String path = url.substring(url.indexOf("/"));
        responseCode = 0;
        netConn = new SocketClient("UTF-8", 1024);
        netConn.connect(socketHost, port);
        // A failed connect reports -1 and returns null at once.
        if (!netConn.isConnected()) {
            responseCode = -1;
            return null;
        }
        // The header ends with an empty line and the raw body follows; its boundary must match the
        // one written into the body.
        String header = "POST " + path + " HTTP/1.1" + lineEnd
                + "Host: " + socketHost + lineEnd
                + "KBversion: " + "102" + lineEnd
                + "Connection: close" + lineEnd
                + "w: " + Device.width + lineEnd
                + "p1: " + Browser.getP1() + lineEnd
                + "Content-Type: multipart/form-data, boundary=" + boundary + lineEnd
                + "Content-Length: " + data.length + lineEnd
                + lineEnd;
        netConn.queueText(header);
        netConn.sendBytes(data);
        bytesSent += netConn.getBytesWritten();
        byte result[] = netConn.readMessage();
        // A cancel during the read discards whatever arrived, and no data sets code 1 so hasError
        // reports it.
        if (cancelled) {
            result = null;
        }
        if (result == null) {
            responseCode = 1;
        }
        netConn.disconnect();
        netConn = null;
        return result;
    }

    // Fallback: sends the GET request over a raw socket connection
    private byte[] socketGet(String url, String port) {
        // Applies the same rand suffix as doGet, but this path never sends the p2 header.
        url = appendRandom(url);
        if (url.startsWith("http")) {
            url = url.substring(7);
        }
        String path = url.substring(url.indexOf("/"));
        responseCode = 0;
        netConn = new SocketClient("UTF-8", 1024);
        netConn.connect(socketHost, port);
        if (!netConn.isConnected()) {
            responseCode = -1;
            return null;
        }
        String header = "GET " + path + " HTTP/1.1" + lineEnd
                + "Host: " + socketHost + lineEnd
                + "KBversion: " + "102" + lineEnd
                + "Connection: keep-alive" + lineEnd
                + "w: " + Device.width + lineEnd
                + "p1: 0" + lineEnd
                + "Content-Length: 0" + lineEnd
                + lineEnd;
        netConn.queueText(header);
        byte result[] = netConn.readMessage();
        if (cancelled) {
            result = null;
        }
        if (result == null) {
            responseCode = 1;
        }
        netConn.disconnect();
        netConn = null;
        return result;
    }

    /**
     * Returns the body only for status 200 and resets the code to 0 then; other statuses keep
     * their code and return null, and any exception returns null with code 1.
     */
    private byte[] doGet(String url) {
        byte result[] = null;
        ByteArrayOutputStream bos = null;
        InputStream is = null;
        HttpConnection httpResp = null;
        responseCode = 0;
        try {
            url = appendRandom(url);
            httpResp = (HttpConnection) Connector.open(url);
            httpResp.setRequestMethod(HttpConnection.GET);

            httpResp.setRequestProperty("KBversion", "102");
            httpResp.setRequestProperty("Connection", "keep-alive");
            httpResp.setRequestProperty("w", Device.width + "");
            httpResp.setRequestProperty("p1", Browser.getP1() + "");
            if (hasRandom) {
                httpResp.setRequestProperty("p2", "" + Device.p2Value);
            }
            if (!cacheMode) {
                httpResp.setRequestProperty("Cache-Control", "no-cache");
            }

            responseCode = httpResp.getResponseCode();
            if (responseCode == 200) {
                responseCode = 0;
                // getLength is -1 when the server sends no length, which selects the byte-by-byte
                // branch.
                int len = (int) httpResp.getLength();
                is = httpResp.openInputStream();

                if (len > 0) {
                    result = new byte[len];
                    int total = 0;
                    int r = 0;
                    // Fills the fixed array at most chunkSize bytes per call, so a cancel is
                    // noticed between chunks. Example: len 150 reads 64, 64, then 22. A stream
                    // that ends early throws EOFException, which the catch turns into code 1.
                    while (total != len && r != -1 && !cancelled) {

                        int partlyLen = len - total;
                        if (partlyLen > chunkSize) {
                            partlyLen = chunkSize;
                        }
                        r = is.read(result, total, partlyLen);
                        total += r;
                    }
                    if (total != len && !cancelled) {
                        throw new java.io.EOFException();
                    }
                } else {
                    bos = new ByteArrayOutputStream();
                    int i;
                    while ((i = is.read()) != -1 && !cancelled) {
                        bos.write((byte) i);
                    }
                    if (!cancelled) {
                        bos.flush();
                        result = bos.toByteArray();
                    }
                }
                // A cancel at any point drops a partial or complete body.
                if (cancelled) {
                    result = null;
                }
                if (result != null) {
                    bytesReceived += result.length;
                }
            } else {
                Log.sout("response code = " + responseCode + ", url = " + url);
                result = null;
            }
        } catch (Exception e) {
            result = null;
            responseCode = 1;
        } finally {
            // Close errors are swallowed so they cannot replace the result already computed.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                }
            }
            if (httpResp != null) {
                try {
                    httpResp.close();
                } catch (Exception ex) {
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception ex) {
                }
            }
        }

        return result;
    }

    /**
     * Works like doGet but first writes the whole body, and sends no rand suffix or cache header.
     */
    private byte[] doPost(String url, byte data[]) {
        byte result[] = null;
        HttpConnection httpResp = null;
        responseCode = 0;
        InputStream is = null;
        OutputStream os = null;

        try {
            httpResp = (HttpConnection) Connector.open(url);

            httpResp.setRequestMethod(HttpConnection.POST);

            httpResp.setRequestProperty("Content-Type", "multipart/form-data, boundary=" + boundary);
            httpResp.setRequestProperty("KBversion", "102");
            httpResp.setRequestProperty("w", Device.width + "");
            httpResp.setRequestProperty("p1", Browser.getP1() + "");
            httpResp.setRequestProperty("Content-Length", String.valueOf(data.length));
            httpResp.setRequestProperty("Connection", "close");

            // The stream is closed and nulled before the status is read, so the finally block does
            // not close it a second time.
            os = httpResp.openOutputStream();
            os.write(data);
            os.close();
            os = null;

            responseCode = httpResp.getResponseCode();

            if (responseCode == 200) {
                responseCode = 0;
                int len = (int) httpResp.getLength();
                is = httpResp.openInputStream();

                if (len > 0) {
                    result = new byte[len];
                    int total = 0;
                    int r = 0;
                    while (total != len && r != -1 && !cancelled) {
                        int partlyLen = len - total;

                        if (partlyLen > chunkSize) {
                            partlyLen = chunkSize;
                        }
                        r = is.read(result, total, partlyLen);
                        total += r;
                    }
                    if (total != len && !cancelled) {
                        throw new java.io.EOFException();
                    }
                } else {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int i;
                    while ((i = is.read()) != -1 && !cancelled) {
                        bos.write((byte) i);
                    }
                    if (!cancelled) {
                        bos.flush();
                        result = bos.toByteArray();
                    }
                }

                if (cancelled) {
                    result = null;
                }
                if (result != null) {
                    bytesReceived += result.length;
                }
            } else {
                result = null;
            }
        } catch (Exception e) {
            result = null;
            responseCode = 1;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ex) {
                }
            }
            if (httpResp != null) {
                try {
                    httpResp.close();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * Also true after a non-200 status; false after a success or before the first run.
     */
    public final boolean hasError() {
        return responseCode != 0;
    }

    /**
     * Starts a new body with a boundary taken from the clock and writes its opening delimiter;
     * later parts add CRLF before their delimiter.
     */
    private void initMultipart() {
        postBuffer = new ByteArrayOutputStream();
        boundary = String.valueOf(System.currentTimeMillis());
        String disp = "--" + boundary + "\r\n";
        try {
            postBuffer.write(disp.getBytes());
        } catch (Exception e) {
        }
    }

    /**
     * The first field starts the body, and each later one is preceded by a delimiter line. The
     * value is UTF-8 encoded, while the header uses the platform charset; a null text is written
     * as null.
     */
    public final void addFormField(String key, String text) {
        String line = "";
        if (postBuffer == null) {
            initMultipart();
        } else {
            line = "\r\n" + "--" + boundary + "\r\n";
        }
        String disp2 = line
                + "content-disposition: form-data; name=\""
                + key + "\""
                + "\r\n" + "\r\n";
        try {
            postBuffer.write(disp2.getBytes());
            postBuffer.write(SocketClient.encodeUtf8(text + ""));
        } catch (Exception e) {
        }
    }

    /**
     * Delimits its part as addFormField does and writes an octet-stream part. data must not be
     * null.
     */
    public final void addFile(String name, String file, byte data[]) {
        // A null name or file becomes the text null.
        name = name + "";
        file = file + "";

        String line = "";
        if (postBuffer == null) {
            initMultipart();
        } else {
            line = "\r\n" + "--" + boundary + "\r\n";
        }
        String disp1 = line
                + "content-disposition: form-data; name=\""
                + name + "\"; "
                + "filename=\""
                + file + "\"" + "\r\n"
                + "Content-Type: application/octet-stream" + "\r\n"
                + "\r\n";

        try {
            postBuffer.write(disp1.getBytes());
            postBuffer.write(data);
        } catch (Exception e) {
        }
    }

    /**
     * Writes the closing delimiter with its trailing --; call it once after the last part and
     * before sending. Without a body it does nothing.
     */
    public final void endMultipart() {
        if (postBuffer == null) {
            return;
        }

        String d = "\r\n" + "--" + boundary + "--" + "\r\n";
        try {
            postBuffer.write(d.getBytes());
        } catch (Exception e) {
        }
    }

    /**
     * Callable from any thread: it stops the read loops, aborts a socket, marks the request
     * finished and drops any response and body. The worker thread is not stopped; it ends with a
     * null response, and its markDone then clears cancelled.
     */
    public final void cancel() {
        cancelled = true;
        SocketClient conn = netConn;
        if (conn != null) {
            conn.abort();
        }
        if (thread != null) {
            thread = null;
        }
        finished = true;
        response = null;
        postBuffer = null;
    }

    /**
     * Restores the static values that staticSuperCleaningRoutine clears; socketHost, gatewayUrl
     * and the byte counters are left alone.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("iu");
        lineEnd = "\r\n";
        randSeed = 0;
        chunkSize = 64;
    }

    /**
     * Sets lineEnd to null and chunkSize to 0, so staticClinitSuperClone must run before the next
     * request.
     */
    public static void staticSuperCleaningRoutine() {
        bytesReceived = 0;
        bytesSent = 0;
        gatewayUrl = null;
        lineEnd = null;
        randSeed = 0;
        chunkSize = 0;
    }
}

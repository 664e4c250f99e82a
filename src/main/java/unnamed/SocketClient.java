package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import galaxy.TextDirectory;
import multime.MultiME;

public final class SocketClient
{
    //#if multime
    static
    {
        multime.MultiME.classLoaded("il");
    }

    //#endif

    private static String charset;
    private static boolean utf8;
    private StreamConnection connection;
    private DataInputStream input;
    private DataOutputStream output;
    private String pendingOutput;
    private int bytesWritten;
    private boolean connected;
    private String lastError;
    private byte[] buffer;
    private int bufferFill;
    private final int bufferSize;
    private int readPos;
    private int totalRead;
    private boolean needScan = true;
    private Object lock = new Object();
    private int pollCount = 0;
    private volatile boolean aborted;
    private static int probe = 0;

    public static void staticSuperCleaningRoutine()
    {
        charset = null;
        utf8 = false;
        probe = 0;

    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("il");
    }

    public SocketClient(String charsetName, int bufferSize)
    {
        charset = charsetName;
        utf8 = "UTF-8".equals(charsetName);
        bytesWritten = 0;
        this.connected = false;
        this.bufferSize = bufferSize;
        buffer = new byte[this.bufferSize];
    }

    public final void abort()
    {
        aborted = true;
    }

    public final String connect(String host, String port)
    {
        try
        {
            connection = (StreamConnection) Connector.open("socket://" + host + ":" + port, Connector.READ_WRITE);
            input = connection.openDataInputStream();
            output = connection.openDataOutputStream();
            pendingOutput = null;
            connected = true;


            return null;

        }
        catch (Exception e)
        {
            connected = false;
            lastError = e.toString();
            return lastError;
        }

    }

    public final void disconnect()
    {
        if (connected)
        {
            try
            {
                if (output != null)
                {
                    output.flush();
                }
            }
            catch (Exception e)
            {

            }
            try
            {
                if (output != null)
                {
                    output.close();
                }
                if (input != null)
                {
                    input.close();
                }
                connection.close();
            }
            catch (Exception e)
            {

            }
            connected = false;
        }
    }

    private String flushPending()
    {
        byte[] bytes = null;
        if (connected)
        {
            synchronized (lock)
            {
                if (pendingOutput != null)
                {
                    bytes = SocketClient.encodeWith(pendingOutput, charset, utf8);
                    pendingOutput = null;
                }
            }
            if (bytes != null)
            {
                try
                {
                    output.write(bytes);
                    output.flush();
                    bytesWritten += bytes.length;
                }
                catch (Exception e)
                {
                    lastError = TextDirectory.get(TextDirectory.IO_ERROR) + ": " + e.toString();
                    connected = false;
                    return lastError;
                }
            }
        }
        return null;
    }

    public final String readLine()
    {
        int available;

        try
        {
            if (readPos == bufferFill || needScan)
            {

                available = input.available();
                while (available > 0)
                {
                    int toRead = available;
                    if (available > bufferSize - bufferFill)
                        toRead = bufferSize - bufferFill;
                    int read = input.read(buffer, bufferFill, toRead);
                    totalRead += read;
                    bufferFill += read;
                    String result = extractLine();
                    if (result != null)
                        return result;
                    if (bufferFill == bufferSize)
                    {
                        // A line longer than the buffer is handed out in pieces; the last byte
                        // stays, as it may be the CR of the line end.
                        result = decode(buffer, charset, 0, bufferSize - 1);
                        buffer[0] = buffer[bufferSize - 1];
                        bufferFill = 1;
                        return result;
                    }
                    if (read == 0)
                    {
                        disconnect();
                        return null;
                    }
                    available = input.available();                    
                }
                if (readPos == bufferFill)
                    return null;
                needScan = false;
            }
            return extractLine();
        }
        catch (Exception e)
        {
            lastError = "Exception: " + e.toString();
            connected = false;
        }
        return null;
    }

    private String extractLine()
    {
        for (int i = readPos; i < bufferFill - 1; i++)
        {
            if (buffer[i] == (byte) '\r' && buffer[i + 1] == (byte) '\n')
            {
                int length = i - readPos;
                String text = decode(buffer, charset, readPos, length);
                readPos = i + 2;
                if (readPos == bufferFill)
                {
                    readPos = 0;
                    bufferFill = 0;
                }
                needScan = false;
                return text;
            }
        }
        // no complete line yet: move the unread bytes to the front of the buffer
        for (int i = readPos; i < bufferFill; i++)
            buffer[i - readPos] = buffer[i];

        bufferFill = bufferFill - readPos;
        readPos = 0;
        needScan = true;
        return null;
    }

    public final String queueText(String text)
    {
        synchronized (lock)
        {
            if (pendingOutput == null)
                pendingOutput = text;
            else
                pendingOutput = pendingOutput + text;
        }
        return flushPending();
    }

    public final String sendBytes(byte[] bytes)
    {
        if (connected)
        {
            try
            {
                output.write(bytes);
                output.flush();
                bytesWritten += bytes.length;
            }
            catch (Exception e)
            {
                lastError = TextDirectory.get(TextDirectory.IO_ERROR) + ": " + e.toString();
                connected = false;
                return lastError;
            }
        }
        return null;
    }

    public final boolean hasData()
    {
        pollCount++;
        if (readPos != bufferFill)
            return true;

        try
        {
            int available = input.available();

            if (probe == 0)
            {
                if (available == 10240)
                {
                    probe = 1;
                }
                else
                {
                    probe = -1;
                }
            }

            return available > 0;
        }
        catch (Exception e)
        {
            lastError = "Exception: " + e.toString();
            connected = false;
        }
        return connected;
    }

    public final boolean isConnected()
    {
        return connected;
    }

    public final int getBytesWritten()
    {
        return bytesWritten;
    }

    private static String decode(byte[] bytes, String charset, int offset, int length)
    {
        String result;
        if (charset.equals("UTF-8"))
        {
            result = SocketClient.decodeUtf8(bytes, offset, length, true);
        }
        else
        {
            try
            {
                result = new String(bytes, offset, length, charset);
            }
            catch (UnsupportedEncodingException e)
            {
                result = new String(bytes, offset, length);
            }
        }
        return result;
    }


    public static byte[] encodeUtf8(String text)
    {
        return SocketClient.encodeWith(text, "UTF-8", false);
    }



    public static byte[] encode(String text)
    {
        return SocketClient.encodeWith(text, charset, utf8);
    }

    private static byte[] encodeWith(String text, String charsetName, boolean utf8)
    {
        if (utf8)
            charsetName = "UTF-8";


        byte[] bytes;
        if (charsetName.equals("UTF-8"))
        {
            // UTF-8 uses 1, 2, or 3 bytes for characters 
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int i;
            char c;

            for (i = 0; i < text.length(); i++)
            {
                c = text.charAt(i);
                if (c != '\u0000' && c < '\u0080')
                {
                    bos.write((byte) c);
                }
                else if (c == '\u0000' || (c >= '\u0080' && c < '\u0800'))
                {
                    bos.write(0xC0 | (0x1F & (byte) (c >> 6)));
                    bos.write(0x80 | (0x3F & (byte) c));
                }
                else
                {
                    bos.write(0xE0 | (0x0F & (byte) (c >> 12)));
                    bos.write(0x80 | (0x3F & (byte) (c >> 6)));
                    bos.write(0x80 | (0x3F & (byte) c));
                }
            }
            bytes = bos.toByteArray();
        }
        else
        {
            try
            {
                bytes = text.getBytes(charsetName);
            }
            catch (UnsupportedEncodingException e)
            {
                bytes = text.getBytes();
            }
        }
        return bytes;
    }

    private static String decodeUtf8(byte[] data, int offset, int length, boolean throwing)
    {
        int c;
        StringBuffer result = new StringBuffer();
        try
        {
            for (int i = offset; i < offset + length; i++)
            {
                c = data[i];
                if ((c & 0x80) == 0x00)
                {
                    result.append((char) c);
                }
                else if ((c & 0xe0) == 0xc0)
                {
                    i++;
                    int c2 = data[i];
                    if ((c2 & 0xc0) == 0x80)
                    {
                        result.append((char) (((c & 0x1f) << 6) | (c2 & 0x3f)));
                    }
                    else
                    {
                        result.append("?");
                        i--;
                    }
                }
                else if ((c & 0xf0) == 0xe0)
                {
                    i++;
                    int c2 = data[i];
                    i++;
                    int c3 = data[i];

                    if (((c2 & 0xc0) == 0x80) && ((c3 & 0xc0) == 0x80))
                    {
                        result.append((char) (((c & 0x0f) << 12) | ((c2 & 0x3F) << 6) | (c3 & 0x3f)));
                    }
                    else
                    {
                        result.append("?");
                        i -= 2;
                    }
                }
                else if ((c & 0xf0) == 0xf0)
                {
                    result.append("?");
                }
                else if ((c & 0xc0) == 0x80)
                {
                    result.append("?");
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            result.append("?");
        }
        return result.toString();
    }

    public final byte[] readMessage()
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int fill = 0;
        int headerEnd = -1;
        byte[] result = null;
        aborted = false;
        try
        {
            while (!aborted)
            {
                int read = input.read(buffer, fill, bufferSize - fill);
                if (read <= 0)
                    break;

                if (headerEnd == -1)
                {
                    // skip everything up to the first blank line
                    headerEnd = findHeaderEnd(buffer, fill, fill + read);

                    fill += read;
                    if (headerEnd != -1)
                    {
                        bos.write(buffer, headerEnd, fill - headerEnd);
                        fill = 0;
                    }

                }
                else
                {
                    bos.write(buffer, fill, read);
                    fill = 0;
                }
            }
            result = bos.toByteArray();
        }

        catch (Exception e)
        {

        }
        if (aborted)
            result = null;
        aborted = false;
        return result;
    }

    private static int findHeaderEnd(byte[] data, int scanned, int end)
    {
        int start = scanned - 4;
        int i;
        if (start < 0)
            start = 0;
        for (i = start; i <= end - 4; i++)
        {
            if (data[i] == '\r' &&
                    data[i + 1] == '\n' &&
                    data[i + 2] == '\r' &&
                    data[i + 3] == '\n')
            {
                return i + 4;
            }
        }
        return -1;
    }
}

/*
 * Provides helpers for files under the external storage root and for fetching URLs over
 * HttpURLConnection. The constructor fixes SDPATH once, and the create, exists, read, write,
 * remove and time methods all append their relative name to it. downFile joins the two halves: it
 * derives or checks a target path, opens the URL through getInputStreamFromUrl, and saves the body
 * with write2SDFromString for .html, .js and .css URLs or write2SDFromInput otherwise.
 * getStringFromUrl reads a whole response as UTF-8 text, and getInputStreamFromUrl unwraps
 * gzip-encoded responses before returning them.
 */
package com.sybevio.app.sdk.framework;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class FileUtils {  
    /**
     * Root prefix ending in "/", set only when external storage reports "mounted"; it stays null
     * otherwise.
     */
    private String SDPATH;  
  
  
    public FileUtils() {  
        if (Environment.getExternalStorageState().equals("mounted")) {
            //得到当前外部存储设备的目录  
            SDPATH = Environment.getExternalStorageDirectory() + "/";  
        }
    }  
  
    /** 
     * 创建目录 
     * @param dirName 
     * @return 
     */  
    public File creatSDDir(String dirName) {  
        // mkdirs also creates any missing parent directories, and the caller gets the File whether
        // or not anything was created.
        File dir = new File(SDPATH + dirName);  
        dir.mkdirs();  
        return dir;  
    }  
  
    /** 
     * 创建文件 
     * @param fileName 
     * @return 
     * @throws IOException 
     */  
    public File creatSDFile(String fileName) throws IOException {  
        File file = new File(SDPATH + fileName);  
        // createNewFile leaves an existing file untouched and returns false, which is not checked
        // here; the parent directory must already exist or an IOException is thrown.
        file.createNewFile();  
        return file;  
    }  
  
    /** 
     * 下载到sd的generic相对路径 
     * @param urlPath 
     * @return 
     */  
    public int downFile(String urlPath) {
    	// Empty path and filename make the three-argument overload derive both from the URL.
    	return downFile(urlPath, "", "");
    }  
    /**
     * 下载到sd的generic相对路径自定义文件夹，path或filename为空时由url推导
     * @param urlPath
     * @param path
     * @param filename
     * @return
     */
    public int downFile(String urlPath,String path,String filename) {
    	
    	InputStream input = null;
    	int flag = 0;
    	try {
    		String baseDir = SDPATH;
    		if (path == "" || filename == "")
    		{
    			//convert url to path and filename
    			String urlBase = urlPath.split("\\u003F")[0];urlBase = urlBase.split("#")[0];
    			String[] pathparts = urlBase.split("/");String host = pathparts[2];
    			filename = pathparts[pathparts.length-1];
    			// For http://host/a/b/c.png (or https), path becomes "9133/a/b/" and the file lands at
    			// SDPATH + "9133/a/b/c.png".
    			path = "9133" + urlBase.substring(pathparts[0].length() + 2 + host.length(), urlBase.length() - filename.length());
    			// Derived paths are confined to the 9133 folder rather than the whole storage
    			// root.
    			baseDir = SDPATH + "9133";
    			Log.i("downFile",path + "|" + filename);
    		}
    		// Canonicalisation resolves ".." segments, so a derived or caller-given path that
    		// climbs out of baseDir is rejected before any network request is made.
    		if (!isInsideDir(baseDir, SDPATH + path + filename))
    		{
    			throw new IOException("invalid download path: " + path + filename);
    		}
    		
	    	input = getInputStreamFromUrl(urlPath);
	    	Log.i("downFile","finish download ,save file..." + path + "|" + filename);
	    	
	    	// A URL containing .html, .js or .css anywhere, including in its query string, is
	    	// saved as UTF-8 text with a BOM; everything else is copied byte for byte.
	    	if (urlPath.indexOf(".html") != -1 || urlPath.indexOf(".js") != -1 || urlPath.indexOf(".css") != -1)
    		{
    			if (!write2SDFromString(path,filename,input)) flag = -1;
    		}
    		else
    		{
    			if (!write2SDFromInput(path,filename,input)) flag = -1;
    		}
        } catch (Exception e) {  
        	PoolSdkLog.logException(e);

        	// Returns 0 on success and -1 on failure; the write2SD methods log their own errors and
        	// report them through their result.
        	flag = -1;
        }
    	finally
    	{
    		try {
				input.close();
			} catch (Exception e) {
				PoolSdkLog.logException(e);

			}
    	}
        
        return flag;
    }  
    
    /**
     * Requires target to lie strictly below base: appending the separator stops a sibling such as
     * /sd/9133x from matching /sd/9133, and base itself does not match.
     */
    private static boolean isInsideDir(String base, String target) throws IOException {
    	String basePath = new File(base).getCanonicalPath();
    	String targetPath = new File(target).getCanonicalPath();
    	return targetPath.startsWith(basePath + File.separator);
    }
    
    public InputStream getInputStreamFromUrl(String urlStr) throws Exception{
    	return getInputStreamFromUrl(urlStr,"");
    }
    public InputStream getInputStreamFromUrl(String urlStr,String post) throws Exception
    {
    	return getInputStreamFromUrl(urlStr,post,null);
    }
    /**
     * Builds and opens a request: fragment stripped, 5 s connect timeout, browser-like Accept
     * headers, then extraHeaders, which can override them. An empty post means GET; otherwise the
     * body is encoded with the platform default charset and written before connect.
     */
    public InputStream getInputStreamFromUrl(String p_urlStr,String post,Map<String, String> extraHeaders) throws Exception
    {
    	InputStream input = null;
    	//need to remove #s
    	String urlStr = p_urlStr.split("#")[0];
    	
    	URL url = new URL(urlStr);
    	HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
    	urlConn.setConnectTimeout(5000);
    	
    	//		设置请求的http头
    	urlConn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
    	urlConn.setRequestProperty("Accept-Encoding", "gzip,deflate");
    	urlConn.setRequestProperty("Charset", "UTF-8");
    	urlConn.setRequestProperty("Connection","Keep-Alive"); 
    	// This sets a JVM-wide system property, so it reaches every later HttpURLConnection in the
    	// process.
    	System.setProperty("http.keepAlive", "true"); 
    	
    	if (extraHeaders != null)
    	{
    		for (String key : extraHeaders.keySet())
    		{
    			urlConn.setRequestProperty(key, extraHeaders.get(key));
    		}
    	}
    	// post must not be null; only the empty string selects GET.
    	if (post.equals(""))
    	{
    		urlConn.setRequestMethod("GET");	
    	}
    	else
    	{
    		urlConn.setRequestMethod("POST");
    		urlConn.getOutputStream().write(post.getBytes());
    	    urlConn.getOutputStream().flush();
    	    urlConn.getOutputStream().close();
    	}
    	
    	
		try {
    		urlConn.connect();
    	
    	} catch (SocketTimeoutException e)
    	{
    		// A connect timeout becomes an unchecked RuntimeException carrying no message or
    		// cause.
    		throw new RuntimeException();	
    	}
    	
	    // HttpURLConnection throws here for status 400 and above, so error responses end with an
	    // IOException instead of a stream.
	    input = urlConn.getInputStream();
	    
    	// Content-Encoding is matched case-insensitively; only gzip is unwrapped, and any other
    	// encoding is returned as received.
    	if (urlConn.getHeaderField("Content-Encoding")!=null&&urlConn.getHeaderField("Content-Encoding").toLowerCase().indexOf("gzip")>-1)
    	{
    		Log.d("getInputStreamFromUrl", "got gzip stream");
    		input = new GZIPInputStream(urlConn.getInputStream());
    	}
    	
    	return input;
    }
    
    /**
     * Returns 0 for a missing file, otherwise the modification time in milliseconds since the
     * epoch.
     */
    public Long getLastTime(String fileName){
    	File file = new File(SDPATH + fileName);
    	 if (!file.exists()){
    		 return Long.valueOf(0);
    	 }else{
    		 return Long.valueOf(file.lastModified());
    	 }
    }
    
    public String getSDPATH(){
    	return SDPATH;
    }
    
    public String getStringFromUrl(String urlStr) throws Exception{
    	return getStringFromUrl(urlStr,"");
    }
    /**
     * Lines are rejoined with "\n", so CRLF endings become LF and any non-empty body ends with a
     * newline.
     */
    public String getStringFromUrl(String urlStr,String post) throws Exception
    {
    	
    	InputStream is = getInputStreamFromUrl(urlStr,post);	
    	BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
    	StringBuilder sb = new StringBuilder();
    	String line = null;
    	try {
   	    while ((line = reader.readLine()) != null) {
   	    	sb.append(line + "\n");
   	    }  
    	} finally {
    		reader.close();
    	}
   	    return sb.toString();
    }
    
    /** 
     * 判断文件是否存在 
     * @param fileName 
     * @return 
     */  
    public boolean isFileExist(String fileName) {  
        File file = new File(SDPATH + fileName);  
        return file.exists();  
    }  
  
    /** 
     * 将一个InputStream里面的数据写入到SD卡中 
     * @param path 
     * @param fileName 
     * @param input 
     */  
    public boolean write2SDFromInput(String path, String fileName, InputStream input) {
        // Creates path under SDPATH, then copies input in 4 KB chunks to path + fileName,
        // truncating any existing content. Any failure is logged and gives false; input is not
        // closed here, and downFile closes it.
        File file = null;  
        OutputStream output = null;  
        try {  
            creatSDDir(path);  
            file = creatSDFile(path + fileName);  
            Log.i("writeFile",file.getAbsolutePath());
            output = new FileOutputStream(file);  
            byte buffer[] = new byte[4 * 1024];  
            int len;
            while ((len = input.read(buffer)) != -1) {  
                output.write(buffer, 0, len);  
            }  
            output.flush();  
        } catch (Exception e) {  
        	PoolSdkLog.logException(e);
        	return false;
        } finally {  
            try {  
                output.close();  
            } catch (Exception e) {  
            	PoolSdkLog.logException(e);
            }  
        }  
        return true;
    }  
  
    /**
     * Writes fileCont to SDPATH + fileName and replaces any existing file; the directory must
     * already exist. Failures are only logged, so callers cannot tell whether the write happened.
     */
    public void write2SDFromString(String fileName,
    		String fileCont) {
    	 FileWriter output = null;
    	 try {  
             output = new FileWriter(SDPATH + fileName);  
            
             output.write(fileCont);
             output.flush();
         } catch (Exception e) {  
        	 PoolSdkLog.logException(e);
         } finally {  
             try {  
            	 if (output != null)
            	 {
            		 output.close();  
            	 }
             } catch (Exception e) {  
            	 PoolSdkLog.logException(e);
             }  
         }  
    }
    
    /**
     * Text variant used by downFile: the stream is decoded as UTF-8 and written through
     * FileWriter, which encodes with the platform default charset.
     */
    public boolean write2SDFromString(String path, String fileName,
                                   InputStream input) {
        FileWriter output = null;
        try {  
            creatSDDir(path);  
            output = new FileWriter(SDPATH + path + fileName);  
           
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
            String line = null;
           
            // 写入BOM
            output.write(65279);
            
       	    // readLine drops line terminators, so each line is written back with "\n" and CRLF
       	    // files come out with LF endings.
       	    while ((line = reader.readLine()) != null) {
       	    	output.write(line + "\n");
       	    }  
            
            output.flush();
        } catch (Exception e) {  
        	PoolSdkLog.logException(e);
        	return false;
        } finally {  
            try {  
            	if (output != null)
            	{
            		output.close();  
            	}
            } catch (Exception e) {  
            	PoolSdkLog.logException(e);
            }  
        }  
        return true;
    }  
    
    /** 
     * 在SD卡中读取指定文件中的内容 
     * @param fileName 
     * @return 
     */  
    public String readSDFile(String fileName) {  
        // Gives null only when the file is missing; a read error still returns the text read so
        // far, possibly "".
        StringBuffer str = new StringBuffer("");  
        File file = new File(SDPATH+fileName);  
        if (!file.exists())
        {
        	return null;
        }
        try (InputStreamReader fis = new InputStreamReader(new FileInputStream(file), "UTF-8")) {  
            int c;
            // Read as UTF-8 text; the reader is closed on error too.
            while ((c = fis.read()) != -1) {
                str.append((char) c);
            }
        } catch (FileNotFoundException e) {  
        	PoolSdkLog.logException(e);
        } catch (IOException e) {  
        	PoolSdkLog.logException(e);
        }  
        return str.toString();  
    }  
    
    public void removeSDFile(String fileName){
    	
    	try {
			File file = new File(SDPATH + fileName);
			// A missing file is ignored, and the result of delete is not checked.
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			PoolSdkLog.logException(e);

		}
    }
    
    public void testDown(String urlPath)
	{
		try
		{
			Map<String, String>  map=new HashMap<String,String>();
			// Asks for the first byte and the last byte. The response is discarded and closed, and
			// errors are logged.
			map.put("Range","bytes=0-0,-1");
			getInputStreamFromUrl(urlPath,"",map).close();
		}
		catch (Exception ex)
		{
			PoolSdkLog.logException(ex);
		}
	}
}

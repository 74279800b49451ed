/*
 * Shared base for the API clients. A subclass method first records its endpoint with
 * createFunName, then signs its parameters with getRealParam, then posts them with request.
 * request needs funName, and it also needs requestDomain, appKey and secretKey, which Common never
 * sets itself. Parameters named image or local_head hold file paths: they are left out of the
 * signature and sent as file contents.
 */
package pelvador;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/*
 *接口的公共对象: 方法名, 签名和请求
 * 
 */
public class Common{

    //开发者的app_key
    protected String appKey;
    //开发者的secret_key
    protected String secretKey;
    //接口地址, 构造函数已加上接口前缀和/
    protected String requestDomain;
    //本次调用的接口名, 如 webinar/create
    protected String funName;

    /*
     * 创建方法名
     * @param stack StackTraceElement[] 调用方法的堆栈
     * @return void
     */
    protected void createFunName(StackTraceElement[] stack){
        // stack[0]是getStackTrace本身, stack[1]是调用它的公共方法
        String className = stack[1].getClassName();
        // The simple class name is lowercased but the method name keeps its case, so
        // User.getUserId gives user/getUserId. stack[1] must be the public method, so this must be
        // called directly from it.
        funName = className.substring(className.lastIndexOf('.')+1).toLowerCase()+"/"+stack[1].getMethodName();
    }

    /*
     * 初始化api验证
     * @param param HashMap<String, Object>
     * @return HashMap<String, Object> 加上app_key,signed_at,sign的新参数, param不变
     */
    protected HashMap<String, Object> getRealParam(HashMap<String, Object> param) throws Exception{
        // The copy leaves the caller's map unchanged; app_key and signed_at, in seconds as a Long,
        // overwrite any same-named entries.
        HashMap<String, Object> apiParam = new HashMap<String, Object>(param);
        apiParam.put("app_key", appKey);
        apiParam.put("signed_at", System.currentTimeMillis()/1000);
        //secret_key + 按参数名升序的 参数名参数值 + secret_key, 上传文件不签名
        StringBuilder signText = new StringBuilder(secretKey);
        // TreeMap sorts keys so HashMap order cannot change the sign; a null key throws here. With
        // key k, secret s, subject 直播 and signed_at T the text is sapp_keyksigned_atTsubject直播s.
        for(Map.Entry<String, Object> entry : new TreeMap<String, Object>(apiParam).entrySet()){
            if(!isUpload(entry.getKey())){
                signText.append(entry.getKey()).append(entry.getValue());
            }
        }
        signText.append(secretKey);
        byte[] digest = MessageDigest.getInstance("MD5").digest(signText.toString().getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, …) reads the digest as unsigned, and %032x keeps leading zeros, so the
        // result is always 32 lowercase hex digits.
        apiParam.put("sign", String.format("%032x", new BigInteger(1, digest)));
        return apiParam;
    }

    /*
     * 请求接口 返回数据
     * @param apiParam HashMap<String, Object>
     * @return result 接口返回的文本
     */
    protected String request(HashMap<String, Object> apiParam) throws Exception{
        //以multipart/form-data发送, 上传字段发送文件名和文件内容
        String boundary = "----pelvador"+System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for(Map.Entry<String, Object> entry : apiParam.entrySet()){
            String head = "--"+boundary+"\r\nContent-Disposition: form-data; name=\""+entry.getKey()+"\"";
            if(isUpload(entry.getKey())){
                // Only the base name of the path goes in filename, and the whole file is held in
                // memory.
                File file = new File(entry.getValue().toString());
                head += "; filename=\""+file.getName()+"\"\r\nContent-Type: application/octet-stream\r\n\r\n";
                body.write(head.getBytes(StandardCharsets.UTF_8));
                body.write(Files.readAllBytes(file.toPath()));
            }else{
                body.write((head+"\r\n\r\n"+entry.getValue()).getBytes(StandardCharsets.UTF_8));
            }
            // CRLF ends each part before the next boundary; the final boundary adds two dashes.
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--"+boundary+"--\r\n").getBytes(StandardCharsets.UTF_8));
        // requestDomain already ends with the prefix and slash, so funName completes the URL.
        HttpURLConnection connection = (HttpURLConnection) new URL(requestDomain+funName).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);
        try(OutputStream out = connection.getOutputStream()){
            body.writeTo(out);
        }
        // On a 4xx or 5xx status getInputStream throws an IOException, so only successful replies
        // are returned as text.
        try(InputStream in = connection.getInputStream()){
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /*
     * 是否上传文件的字段: image(活动主题图), local_head(头像)
     * @param key String
     * @return boolean
     */
    private boolean isUpload(String key){
        return key.equals("image") || key.equals("local_head");
    }
}

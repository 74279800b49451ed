/*
 * 替身: 直播平台开放接口服务器的一个简单替身(stand-in), 不是平台的服务器, 只供本机试用和测试.
 * 只监听127.0.0.1, 不保存活动和用户. 校验app_key和sign, 回答收到的接口名, 文本字段和上传文件的名字与大小.
 * 用法: java -cp json.jar stubs/ApiServer.java 端口 app_key secret_key
 */
package stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ApiServer{

    //接口前缀, 同User和Webinar的构造函数
    private static final String PREFIX = "/api/vhallapi/v2/";

    /*
     * 启动: 端口 app_key secret_key
     */
    public static void main(String[] args) throws Exception{
        start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("stand-in API server on http://127.0.0.1:"+args[0]);
    }

    /*
     * 启动替身服务器
     * @param port int 端口, 0为任意空闲端口
     * @return HttpServer
     */
    public static HttpServer start(int port, String appKey, String secretKey) throws Exception{
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PREFIX, exchange -> {
            byte[] out = answer(exchange, appKey, secretKey).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        return server;
    }

    /*
     * 读multipart/form-data, 校验并回答
     * @param exchange HttpExchange
     * @return JSONObject
     */
    private static JSONObject answer(HttpExchange exchange, String appKey, String secretKey) throws IOException{
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--"+type.substring(type.indexOf("boundary=")+9);
        // ISO-8859-1一字节一字符, 文件大小即字符数, 文本字段再按UTF-8解码
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        TreeMap<String, String> fields = new TreeMap<String, String>();
        JSONObject data = new JSONObject();
        for(String part : body.split(Pattern.quote(boundary))){
            int split = part.indexOf("\r\n\r\n");
            if(split < 0){
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split+4, part.length()-2);
            String name = quoted(head, "; name=\"");
            if(head.contains("filename=\"")){
                data.put(name, new JSONObject().put("name", utf8(quoted(head, "filename=\""))).put("size", value.length()));
            }else{
                fields.put(name, utf8(value));
            }
        }
        if(!appKey.equals(fields.get("app_key"))){
            return new JSONObject().put("code", 10001).put("msg", "app_key错误");
        }
        StringBuilder signText = new StringBuilder(secretKey);
        for(Map.Entry<String, String> field : fields.entrySet()){
            if(!field.getKey().equals("sign")){
                signText.append(field.getKey()).append(field.getValue());
            }
        }
        if(!md5(signText.append(secretKey).toString()).equals(fields.get("sign"))){
            return new JSONObject().put("code", 10002).put("msg", "sign错误");
        }
        for(Map.Entry<String, String> field : fields.entrySet()){
            if(!field.getKey().matches("app_key|signed_at|sign")){
                data.put(field.getKey(), field.getValue());
            }
        }
        data.put("api", exchange.getRequestURI().getPath().substring(PREFIX.length()));
        return new JSONObject().put("code", 200).put("msg", "success").put("data", data);
    }

    /*
     * 头部里start之后到下一个引号的文本
     * @return String
     */
    private static String quoted(String head, String start){
        int from = head.indexOf(start)+start.length();
        return head.substring(from, head.indexOf('"', from));
    }

    /*
     * ISO-8859-1读出的文本按UTF-8解码
     * @return String
     */
    private static String utf8(String text){
        return new String(text.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    /*
     * 小写十六进制的MD5
     * @return String
     */
    private static String md5(String text){
        try{
            StringBuilder hex = new StringBuilder();
            for(byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))){
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        }catch(Exception e){
            throw new IllegalStateException(e);
        }
    }
}

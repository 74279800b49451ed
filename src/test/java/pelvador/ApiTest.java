package pelvador;

import static org.junit.Assert.*;

import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/*
 * 接口调用的测试
 */
public class ApiTest{

    //测试自己的服务器: 记录收到的请求(路径和正文), 回答answer
    static HttpServer fake;
    static String answer = "{}";
    static List<String> received = new ArrayList<String>();

    @BeforeClass
    public static void startServers() throws Exception{
        fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", exchange -> {
            received.add(exchange.getRequestURI().getPath()+"\n"+new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        fake.start();
    }

    @AfterClass
    public static void stopServers(){
        fake.stop(0);
    }

    static HashMap<String, Object> config(HttpServer server, String appKey, String secretKey){
        HashMap<String, Object> config = new HashMap<String, Object>();
        config.put("app_key", appKey);
        config.put("secret_key", secretKey);
        config.put("request_domain", "http://127.0.0.1:"+server.getAddress().getPort());
        return config;
    }

    static File tempFile(byte[] bytes) throws Exception{
        File file = File.createTempFile("pelvador", ".png");
        file.deleteOnExit();
        Files.write(file.toPath(), bytes);
        return file;
    }

    //接口名: 类名小写/方法名, 上传字段带文件名和原样的文件内容
    @Test
    public void apiNameAndUploadBytes() throws Exception{
        received.clear();
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff, '\r', '\n'};
        File image = tempFile(bytes);
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("image", image.getPath());
        new Webinar(config(fake, "k", "s")).activeimage(param);
        new User(config(fake, "k", "s")).getUserId(new HashMap<String, Object>());
        assertTrue(received.get(0).startsWith("/api/vhallapi/v2/webinar/activeimage\n"));
        assertTrue(received.get(0).contains("filename=\""+image.getName()+"\"\r\nContent-Type: application/octet-stream\r\n\r\n"+new String(bytes, StandardCharsets.ISO_8859_1)+"\r\n--"));
        assertTrue(received.get(1).startsWith("/api/vhallapi/v2/user/getUserId\n"));
    }

    //签名: md5(secret_key + 按名升序的 名值 + secret_key), 上传字段不签名, 原参数不变
    @Test
    public void signRule() throws Exception{
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("subject", "直播");
        param.put("image", "x.png");
        HashMap<String, Object> apiParam = new Webinar(config(fake, "k", "s")).getRealParam(param);
        assertEquals(2, param.size());
        assertEquals("k", apiParam.get("app_key"));
        assertEquals("x.png", apiParam.get("image"));
        long signedAt = (Long) apiParam.get("signed_at");
        assertTrue(Math.abs(System.currentTimeMillis()/1000-signedAt) < 5);
        String text = "sapp_keyksigned_at"+signedAt+"subject直播s";
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, digest)), apiParam.get("sign"));
    }
}

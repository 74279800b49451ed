/*
 * Tests the clients against two local HTTP servers that are started once for the whole class. fake
 * records each request's path and body and replies with the static answer. ApiServer checks
 * app_key and sign, then echoes the endpoint name, the text fields and the sizes of uploaded
 * files. checkCalls and checkUpload run client methods passed as Call references. received and
 * answer are shared static state, so a test that reads them clears or sets them first.
 */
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.ApiServer;

/*
 * 接口调用的测试
 */
public class ApiTest{

    //测试自己的服务器: 记录收到的请求(路径和正文), 回答answer
    static HttpServer fake;
    //平台服务器的替身
    static HttpServer stub;
    /**
     * fake replies with whatever answer was set last; only report changes it.
     */
    static String answer = "{}";
    static List<String> received = new ArrayList<String>();

    @BeforeClass
    public static void startServers() throws Exception{
        // Port 0 lets the system pick a free port; config reads it back through getAddress.
        fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", exchange -> {
            // ISO-8859-1 maps each byte to one char, so raw file bytes survive and can be compared
            // as a string.
            received.add(exchange.getRequestURI().getPath()+"\n"+new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        fake.start();
        // Only demo_key with demo_secret passes ApiServer's checks.
        stub = ApiServer.start(0, "demo_key", "demo_secret");
    }

    @AfterClass
    public static void stopServers(){
        fake.stop(0);
        stub.stop(0);
    }

    //指向server的配置
    static HashMap<String, Object> config(HttpServer server, String appKey, String secretKey){
        HashMap<String, Object> config = new HashMap<String, Object>();
        config.put("app_key", appKey);
        config.put("secret_key", secretKey);
        // No path prefix is added here; the one seen in the assertions comes from the client
        // classes.
        config.put("request_domain", "http://127.0.0.1:"+server.getAddress().getPort());
        return config;
    }

    //内容为bytes的临时文件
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
        // 0x89, 0, 0xff and CRLF would show up any text decoding or line-ending change in the
        // upload.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff, '\r', '\n'};
        File image = tempFile(bytes);
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("image", image.getPath());
        new Webinar(config(fake, "k", "s")).activeimage(param);
        new User(config(fake, "k", "s")).getUserId(new HashMap<String, Object>());
        assertTrue(received.get(0).startsWith("/api/vhallapi/v2/webinar/activeimage\n"));
        // The file bytes must be followed directly by CRLF and the next boundary.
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
        // The five-second window allows for the clock moving between signing and checking.
        assertTrue(Math.abs(System.currentTimeMillis()/1000-signedAt) < 5);
        // Keys in ascending order app_key, signed_at, subject, between the secret s at both ends;
        // image is left out.
        String text = "sapp_keyksigned_at"+signedAt+"subject直播s";
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, digest)), apiParam.get("sign"));
    }

    //User或Webinar的一个公共方法
    interface Call{
        /**
         * Lets method references such as user::getUserId be passed as one type.
         */
        String run(HashMap<String, Object> param) throws Exception;
    }

    //替身的回答: code 200, 到达的接口名为api, 返回data
    static JSONObject data(String answer, String api){
        JSONObject json = new JSONObject(answer);
        // The reply text is the failure message, so a failed check shows what the server answered.
        assertEquals(answer, 200, json.getInt("code"));
        assertEquals(api, json.getJSONObject("data").getString("api"));
        return json.getJSONObject("data");
    }

    //每个调用到达自己的接口名, 字段原样到达
    static void checkCalls(String prefix, Call[] calls, String... names) throws Exception{
        for(int i = 0; i < calls.length; i++){
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("id", "第"+i);
            // Each call sends a distinct id (第0, 第1, …) that must come back unchanged; names[i]
            // must match calls[i].
            assertEquals("第"+i, data(calls[i].run(param), prefix+names[i]).getString("id"));
        }
    }

    //上传文件的大小到达; 文件不存在时抛出error, 什么都不发送
    static void checkUpload(Call call, Call unsent, String api, String field, String error) throws Exception{
        HashMap<String, Object> param = new HashMap<String, Object>();
        // ApiServer reports the byte count of the uploaded part, here 300 zero bytes.
        param.put(field, tempFile(new byte[300]).getPath());
        assertEquals(300, data(call.run(param), api).getJSONObject(field).getInt("size"));
        param.put(field, "missing.png");
        received.clear();
        try{
            // The test expects this to throw with the given message before any request; unsent
            // points at fake, so an empty received proves nothing was sent.
            unsent.run(param);
            fail();
        }catch(Exception e){
            assertEquals(error, e.getMessage());
        }
        assertTrue(received.isEmpty());
    }

    @Test
    public void signedAndSentToApiName() throws Exception{
        HashMap<String, Object> param = new HashMap<String, Object>();
        // Spaces, & and Chinese characters check that the value is sent and signed verbatim.
        param.put("subject", "直播 & 测试");
        assertEquals("直播 & 测试", data(new Webinar(config(stub, "demo_key", "demo_secret")).create(param), "webinar/create").getString("subject"));
        // A matching app_key with the wrong secret fails the sign check, giving code 10002.
        assertEquals(10002, new JSONObject(new Webinar(config(stub, "demo_key", "wrong")).create(param)).getInt("code"));
    }

    @Test
    public void registerWithAvatar() throws Exception{
        // The upload goes to the checking server and the missing-file case goes to fake, so
        // received can show that nothing was sent.
        checkUpload(new User(config(stub, "demo_key", "demo_secret"))::register, new User(config(fake, "k", "s"))::register, "user/register", "local_head", "上传头像文件不存在");
    }

    @Test
    public void updateWithAvatar() throws Exception{
        checkUpload(new User(config(stub, "demo_key", "demo_secret"))::update, new User(config(fake, "k", "s"))::update, "user/update", "local_head", "上传头像文件不存在");
    }

    @Test
    public void userLookUps() throws Exception{
        User user = new User(config(stub, "demo_key", "demo_secret"));
        checkCalls("user/", new Call[]{user::getUserId, user::getUserInfo, user::changeUserPower, user::getUserPower, user::useFlow, user::getChildList, user::concurrentAudience, user::concurrentDate},
            "getUserId", "getUserInfo", "changeUserPower", "getUserPower", "useFlow", "getChildList", "concurrentAudience", "concurrentDate");
    }

    @Test
    public void activeImage() throws Exception{
        // Webinar is expected to use a different missing-file message from User.
        checkUpload(new Webinar(config(stub, "demo_key", "demo_secret"))::activeimage, new Webinar(config(fake, "k", "s"))::activeimage, "webinar/activeimage", "image", "文件不存在");
    }

    @Test
    public void webinarLifecycle() throws Exception{
        Webinar webinar = new Webinar(config(stub, "demo_key", "demo_secret"));
        checkCalls("webinar/", new Call[]{webinar::create, webinar::update, webinar::start, webinar::stop, webinar::delete, webinar::createWebinarFromRecord},
            "create", "update", "start", "stop", "delete", "createWebinarFromRecord");
    }

    @Test
    public void webinarLookUps() throws Exception{
        Webinar webinar = new Webinar(config(stub, "demo_key", "demo_secret"));
        checkCalls("webinar/", new Call[]{webinar::fetch, webinar::state, webinar::list, webinar::infoBatch, webinar::instantStateBatch, webinar::lastOptionTime, webinar::wholeAuthUrl, webinar::assistantStartData},
            "fetch", "state", "list", "infoBatch", "instantStateBatch", "lastOptionTime", "wholeAuthUrl", "assistantStartData");
    }

    @Test
    public void audienceFigures() throws Exception{
        Webinar webinar = new Webinar(config(stub, "demo_key", "demo_secret"));
        checkCalls("webinar/", new Call[]{webinar::currentOnlineNumber, webinar::onlineTopNumber, webinar::topOnlineByTimes, webinar::concurrencyBatch, webinar::getOnlineLimit},
            "currentOnlineNumber", "onlineTopNumber", "topOnlineByTimes", "concurrencyBatch", "getOnlineLimit");
    }

    @Test
    public void charging() throws Exception{
        Webinar webinar = new Webinar(config(stub, "demo_key", "demo_secret"));
        checkCalls("webinar/", new Call[]{webinar::pay, webinar::appPay}, "pay", "appPay");
    }

    //报表: 原文; getArray时data.list对象变为数组, code,msg和其他data保留; list为[]时原样
    @Test
    public void report() throws Exception{
        Webinar webinar = new Webinar(config(fake, "k", "s"));
        received.clear();
        // data.list is an object keyed a and b rather than an array.
        answer = "{\"code\":200,\"msg\":\"success\",\"data\":{\"total\":2,\"list\":{\"a\":{\"x\":1},\"b\":{\"x\":2}}}}";
        assertEquals(answer, webinar.report(new HashMap<String, Object>()));
        // With true, the test expects list to become an array, with code, msg and total kept.
        JSONObject json = new JSONObject(webinar.report(new HashMap<String, Object>(), true));
        // Index 1 is the second report call, since received was cleared and both calls went to
        // fake.
        assertTrue(received.get(1).startsWith("/api/vhallapi/v2/webinar/report\n"));
        assertEquals("success", json.getString("msg"));
        assertEquals(200, json.getInt("code"));
        assertEquals(2, json.getJSONObject("data").getInt("total"));
        JSONArray list = json.getJSONObject("data").getJSONArray("list");
        assertEquals(2, list.length());
        // The array's order is not checked; the sum 1 + 2 = 3 only shows both entries are present.
        assertEquals(3, list.getJSONObject(0).getInt("x")+list.getJSONObject(1).getInt("x"));
        answer = "{\"code\":200,\"msg\":\"success\",\"data\":{\"list\":[]}}";
        // A list that is already an empty array must come back as the exact raw text.
        assertEquals(answer, webinar.report(new HashMap<String, Object>(), true));
    }
}

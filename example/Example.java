/*
 * Runs three sample calls with the domain, app_key and secret_key from the first three arguments:
 * create a webinar, upload a theme image for webinar 1, and register user u1 with an avatar,
 * printing each raw response.
 */
import java.util.HashMap;

import pelvador.User;
import pelvador.Webinar;

/*
 * 调用示例: java -cp target/classes:json.jar example/Example.java request_domain app_key secret_key 图片路径
 */
public class Example{

    public static void main(String[] args) throws Exception{
        HashMap<String, Object> config = new HashMap<String, Object>();
        config.put("request_domain", args[0]);
        config.put("app_key", args[1]);
        config.put("secret_key", args[2]);
        Webinar webinar = new Webinar(config);
        User user = new User(config);

        //活动创建
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("subject", "第一场直播");
        System.out.println(webinar.create(param));

        //上传活动主题图
        param = new HashMap<String, Object>();
        param.put("webinar_id", "1");
        // The fourth argument serves as both theme image and avatar, and it is sent as a file
        // because image and local_head are upload fields in Common.
        param.put("image", args[3]);
        System.out.println(webinar.activeimage(param));

        //注册账号, 带头像
        param = new HashMap<String, Object>();
        param.put("third_user_id", "u1");
        param.put("pass", "secret");
        param.put("local_head", args[3]);
        System.out.println(user.register(param));
    }
}

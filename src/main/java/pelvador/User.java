package pelvador;

import java.io.File;
import java.util.HashMap;

/*
 *账号的对象常量
 * 
 */
public class User extends Common{

    /**
     * [验证本地头像图片是否存在]
     * @param HashMap<String, Object> param
     * @return void
     */
    private void checkLocalHead(HashMap<String, Object> param) throws Exception{
        // containsKey is true even when the key maps to null; then the toString below throws
        // NullPointerException instead of the not-found message. Without the key, no check runs.
        if(param.containsKey("local_head")){
            // Only existence is tested, so a directory path also passes.
            File file = new File(param.get("local_head").toString());
            if(!file.exists()){
                throw new Exception("上传头像文件不存在");
            }
        }
    }

    /*
     * 构造函数
     * @param configList HashMap<String, Object>(app_key,secret_key,request_domain)
     */
    public User(HashMap<String,Object> configList){
        // A missing app_key or secret_key throws NullPointerException here.
        appKey = configList.get("app_key").toString();
        secretKey = configList.get("secret_key").toString();
        // request_domain is concatenated rather than toString()ed, so a missing key gives
        // "null/api/vhallapi/v2/" instead of failing. A domain "d" gives "d/api/vhallapi/v2/"; a
        // trailing slash on the domain doubles the slash.
        requestDomain = configList.get("request_domain")+"/api/vhallapi/v2/";
    }

    /*
     * 注册账号
     * @param param HashMap<String, Object>
     * @return result
     */
    public String register(HashMap<String, Object> param) throws Exception{
        //创建方法名
        createFunName(Thread.currentThread().getStackTrace());
        //初始化api验证
        HashMap<String, Object> apiParam = getRealParam(param);
        //验证本地头像图片是否存在
        checkLocalHead(param);
        //请求接口 返回数据
        return request(apiParam);
    }

    /*
     * 修改用户信息
     * @param param HashMap<String, Object>
     * @return result
     */
    public String update(HashMap<String, Object> param) throws Exception{
        // The stack trace is taken inside this public method itself; moving the call into a shared
        // helper would hand createFunName different frames.
        createFunName(Thread.currentThread().getStackTrace());
        HashMap<String, Object> apiParam = getRealParam(param);
        // The avatar check runs after getRealParam but before request, so a missing file raises an
        // exception and nothing is sent.
        checkLocalHead(param);

        return request(apiParam);
    }

    /*
     * 获取用户ID
     * @param param HashMap<String, Object>
     * @return result
     */
    public String getUserId(HashMap<String, Object> param) throws Exception{
        createFunName(Thread.currentThread().getStackTrace());
        HashMap<String, Object> apiParam = getRealParam(param);
        return request(apiParam);
    }

    /*
     * 修改用户权限
     * @param param HashMap<String, Object>
     * @return result
     */
    public String changeUserPower(HashMap<String, Object> param) throws Exception{
        createFunName(Thread.currentThread().getStackTrace());
        HashMap<String, Object> apiParam = getRealParam(param);
        return request(apiParam);
    }

    /*
     * 获取用户权限信息
     * @param param HashMap<String, Object>
     * @return result
     */
    public String getUserPower(HashMap<String, Object> param) throws Exception{
        createFunName(Thread.currentThread().getStackTrace());
        HashMap<String, Object> apiParam = getRealParam(param);
        return request(apiParam);
    }

    /*
     * 查看流量使用情况
     * @param param HashMap<String, Object>
     * @return result
     */
    public String useFlow(HashMap<String, Object> param) throws Exception{
        createFunName(Thread.currentThread().getStackTrace());
        HashMap<String, Object> apiParam = getRealParam(param);
        return request(apiParam);
    }

    /*
     * 获取开发者子账户列表
     * @param param HashMap<String, Object>
     * @return result
     */
    public String getChildList(HashMap<String, Object> param) throws Exception{
        createFunName(Thread.currentThread().getStackTrace());
        HashMap<String, Object> apiParam = getRealParam(param);
        return request(apiParam);
    }

    /*
     * 获取用户信息
     * @param param HashMap<String, Object>
     * @return result
     */
    public String getUserInfo(HashMap<String, Object> param) throws Exception{
        createFunName(Thread.currentThread().getStackTrace());
        HashMap<String, Object> apiParam = getRealParam(param);
        return request(apiParam);
    }

    /*
     * 查看同时在线观看的人数
     * @param param HashMap<String, Object>
     * @return result
     */
    public String concurrentAudience(HashMap<String, Object> param) throws Exception{
        createFunName(Thread.currentThread().getStackTrace());
        HashMap<String, Object> apiParam = getRealParam(param);
        return request(apiParam);
    }

    /*
     * 查看用户并发套餐日期
     * @param param HashMap<String, Object>
     * @return result
     */
    public String concurrentDate(HashMap<String, Object> param) throws Exception{
        createFunName(Thread.currentThread().getStackTrace());
        HashMap<String, Object> apiParam = getRealParam(param);
        return request(apiParam);
    }
}

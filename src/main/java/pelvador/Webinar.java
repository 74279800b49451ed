package pelvador;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 *活动的对象常量
 * 
 */
public class Webinar extends Common{
    
    /*
     * 构造函数
     * @param configList HashMap<String, Object>(app_key,secret_key,request_domain)
     */
    public Webinar(HashMap<String,Object> configList){
        // A missing app_key or secret_key throws NullPointerException.
        appKey = configList.get("app_key").toString();
        secretKey = configList.get("secret_key").toString();
        // request_domain is concatenated, not toString()ed, so a missing key yields the prefix
        // "null" instead of an exception. A domain "d" gives "d/api/vhallapi/v2/".
        requestDomain = configList.get("request_domain")+"/api/vhallapi/v2/";
    }

    /*
     * 上传活动主题图
     * @param param HashMap<String, Object>(image)
     * @return result
     */
    public String activeimage(HashMap<String, Object> param) throws Exception{
        //创建方法名
        createFunName(Thread.currentThread().getStackTrace());
        //初始化api验证
        HashMap<String, Object> apiParam = getRealParam(param);
        //验证图片文件是否存在
        File file=new File(param.get("image").toString());
        // A missing or null image entry has already thrown NullPointerException above. exists()
        // also accepts a directory. getRealParam has run either way, but request runs only when
        // the path exists.
        if(file.exists()){
            return request(apiParam);
        }else{
            throw new Exception("文件不存在");
        }
    }

    /*
     * 活动创建
     * @param param HashMap<String, Object>
     * @return result
     */
    public String create(HashMap<String, Object> param) throws Exception{
        //创建方法名
        createFunName(Thread.currentThread().getStackTrace());
        //初始化api验证
        HashMap<String, Object> apiParam = getRealParam(param);
        //请求接口 返回数据
        return request(apiParam);
    }

    /*
     * 活动开始
     * @param param HashMap<String, Object>
     * @return result
     */
    public String start(HashMap<String, Object> param) throws Exception{
        //创建方法名
        createFunName(Thread.currentThread().getStackTrace());
        //初始化api验证
        HashMap<String, Object> apiParam = getRealParam(param);
        //请求接口 返回数据
        return request(apiParam);
    }

    /*
     * 获取活动信息
     * @param param HashMap<String, Object>
     * @return result
     */
    public String fetch(HashMap<String, Object> param) throws Exception{
        //创建方法名
        createFunName(Thread.currentThread().getStackTrace());
        //初始化api验证
        HashMap<String, Object> apiParam = getRealParam(param);
        //请求接口 返回数据
        return request(apiParam);
    }

    /*
     * 获取活动状态
     * @param param HashMap<String, Object>
     * @return result
     */
    public String state(HashMap<String, Object> param) throws Exception{
        //创建方法名
        createFunName(Thread.currentThread().getStackTrace());
        //初始化api验证
        HashMap<String, Object> apiParam = getRealParam(param);
        //请求接口 返回数据
        return request(apiParam);
    }

    /*
     * 获取活动列表
     * @param param HashMap<String, Object>
     * @return result
     */
    public String list(HashMap<String, Object> param) throws Exception{
        //创建方法名
        createFunName(Thread.currentThread().getStackTrace());
        //初始化api验证
        HashMap<String, Object> apiParam = getRealParam(param);
        //请求接口 返回数据
        return request(apiParam);
    }

    /*
     * 活动修改
     * @param param HashMap<String, Object>
     * @return result
     */
    public String update(HashMap<String, Object> param) throws Exception{
        //创建方法名
        createFunName(Thread.currentThread().getStackTrace());
        //初始化api验证
        HashMap<String, Object> apiParam = getRealParam(param);
        //请求接口 返回数据
        return request(apiParam);
    }

    /*
     * 活动结束
     * @param param HashMap<String, Object>
     * @return result
     */
    public String stop(HashMap<String, Object> param) throws Exception{
        //创建方法名
        createFunName(Thread.currentThread().getStackTrace());
        //初始化api验证
        HashMap<String, Object> apiParam = getRealParam(param);
        //请求接口 返回数据
        return request(apiParam);
    }

    /*
     * 活动删除
     * @param param HashMap<String, Object>
     * @return result
     */
    public String delete(HashMap<String, Object> param) throws Exception{
        //创建方法名
        createFunName(Thread.currentThread().getStackTrace());
        //初始化api验证
        HashMap<String, Object> apiParam = getRealParam(param);
        //请求接口 返回数据
        return request(apiParam);
    }

    /*
     * 获取当前在线人数
     * @param param HashMap<String, Object>
     * @return result
     */
    public String currentOnlineNumber(HashMap<String, Object> param) throws Exception{
        //创建方法名
        createFunName(Thread.currentThread().getStackTrace());
        //初始化api验证
        HashMap<String, Object> apiParam = getRealParam(param);
        //请求接口 返回数据
        return request(apiParam);
    }

    /*
     * 观看限制
     * @param param HashMap<String, Object>
     * @return result
     */
    public String getOnlineLimit(HashMap<String, Object> param) throws Exception{
        //创建方法名
        createFunName(Thread.currentThread().getStackTrace());
        //初始化api验证
        HashMap<String, Object> apiParam = getRealParam(param);
        //请求接口 返回数据
        return request(apiParam);
    }

    /*
     * 获取全员授权地址
     * @param param HashMap<String, Object>
     * @return result
     */
    public String wholeAuthUrl(HashMap<String, Object> param) throws Exception{
        //创建方法名
        createFunName(Thread.currentThread().getStackTrace());
        //初始化api验证
        HashMap<String, Object> apiParam = getRealParam(param);
        //请求接口 返回数据
        return request(apiParam);
    }

    /*
     * 活动收费
     * @param param HashMap<String, Object>
     * @return result
     */
    public String pay(HashMap<String, Object> param) throws Exception{
        //创建方法名
        createFunName(Thread.currentThread().getStackTrace());
        //初始化api验证
        HashMap<String, Object> apiParam = getRealParam(param);
        //请求接口 返回数据
        return request(apiParam);
    }

    /*
     * 观看最高数获取
     * @param param HashMap<String, Object>
     * @return result
     */
    public String onlineTopNumber(HashMap<String, Object> param) throws Exception{
        //创建方法名
        createFunName(Thread.currentThread().getStackTrace());
        //初始化api验证
        HashMap<String, Object> apiParam = getRealParam(param);
        //请求接口 返回数据
        return request(apiParam);
    }

    /*
     * 最后活动操作时间
     * @param param HashMap<String, Object>
     * @return result
     */
    public String lastOptionTime(HashMap<String, Object> param) throws Exception{
        //创建方法名
        createFunName(Thread.currentThread().getStackTrace());
        //初始化api验证
        HashMap<String, Object> apiParam = getRealParam(param);
        //请求接口 返回数据
        return request(apiParam);
    }

    /*
     * app下单
     * @param param HashMap<String, Object>
     * @return result
     */
    public String appPay(HashMap<String, Object> param) throws Exception{
        //创建方法名
        createFunName(Thread.currentThread().getStackTrace());
        //初始化api验证
        HashMap<String, Object> apiParam = getRealParam(param);
        //请求接口 返回数据
        return request(apiParam);
    }

    /*
     * 按时段获取观看最高数
     * @param param HashMap<String, Object>
     * @return result
     */
    public String topOnlineByTimes(HashMap<String, Object> param) throws Exception{
        //创建方法名
        createFunName(Thread.currentThread().getStackTrace());
        //初始化api验证
        HashMap<String, Object> apiParam = getRealParam(param);
        //请求接口 返回数据
        return request(apiParam);
    }

    /*
     * 从视频创建活动
     * @param param HashMap<String, Object>
     * @return result
     */
    public String createWebinarFromRecord(HashMap<String, Object> param) throws Exception{
        //创建方法名
        createFunName(Thread.currentThread().getStackTrace());
        //初始化api验证
        HashMap<String, Object> apiParam = getRealParam(param);
        //请求接口 返回数据
        return request(apiParam);
    }

    /*
     * 获取活动报表数据
     * @param param HashMap<String, Object>
     * @return result
     */
    public String report(HashMap<String, Object> param) throws Exception{
        //创建方法名
        createFunName(Thread.currentThread().getStackTrace());
        //初始化api验证
        HashMap<String, Object> apiParam = getRealParam(param);
        //请求接口 返回数据
        return request(apiParam);
    }

    /*
     * 获取活动报表数据
     * @param param HashMap<String, Object>
     * @param boolean getArray 返回结果集为json数组
     * @return result
     */
    public String report(HashMap<String, Object> param,boolean getArray) throws Exception{
        //创建方法名
        createFunName(Thread.currentThread().getStackTrace());
        //初始化api验证
        HashMap<String, Object> apiParam = getRealParam(param);
        //请求接口 返回数据
        String resultList = this.request(apiParam);
        // With getArray false the server text is returned unchanged. With true, the response must
        // be a JSON object whose data object has a list entry, or org.json throws JSONException.
        if(getArray){
            JSONObject jsonResultList = new JSONObject(resultList);
            JSONObject dataObject = jsonResultList.getJSONObject("data");
            Object dataList = dataObject.get("list");
            // An empty list arrives as the text "[]" and is left as it is. Anything else is read
            // as an object of objects: a non-empty array throws JSONException at getJSONObject,
            // and an empty object {} passes this test and becomes [].
            if(!dataList.toString().equals("[]")){
                JSONObject dataListObject = dataObject.getJSONObject("list");
                // Example: {"a":{"x":1},"b":{"x":2}} becomes [{"x":1},{"x":2}]. The keys are
                // dropped, and the array order follows keys(), which org.json does not tie to the
                // order in the response text.
                Iterator<String> keys = dataListObject.keys();
                JSONArray jsonArray = new JSONArray();
                while(keys.hasNext()){
                    String key = keys.next();
                    // Every value must itself be a JSON object; a number or string value throws
                    // JSONException.
                    jsonArray.put(dataListObject.getJSONObject(key));
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code",jsonResultList.get("code"));
                jsonObject.put("msg",jsonResultList.get("msg"));
                // dataObject is the instance held inside jsonResultList, so this edits the parsed
                // response in place; code, msg and the other data fields are kept.
                dataObject.put("list",jsonArray);
                jsonResultList.put("data",dataObject);
                // The re-serialized text can differ from the server text in key order and spacing.
                resultList = jsonResultList.toString();
            }
            
        }
        // Raw server text when getArray is false or list was "[]"; otherwise the rewritten JSON.
        return resultList;
        
    }

    /*
     * 获取在线人数
     * @param param HashMap<String, Object>
     * @return result
     */
    public String concurrencyBatch(HashMap<String, Object> param) throws Exception{
        //创建方法名
        createFunName(Thread.currentThread().getStackTrace());
        //初始化api验证
        HashMap<String, Object> apiParam = getRealParam(param);
        //请求接口 返回数据
        return request(apiParam);
    }

    /*
     * 获取活动基本信息
     * @param param HashMap<String, Object>
     * @return result
     */
    public String infoBatch(HashMap<String, Object> param) throws Exception{
        //创建方法名
        createFunName(Thread.currentThread().getStackTrace());
        //初始化api验证
        HashMap<String, Object> apiParam = getRealParam(param);
        //请求接口 返回数据
        return request(apiParam);
    }

    /*
     * 获取多活动状态
     * @param param HashMap<String, Object>
     * @return result
     */
    public String instantStateBatch(HashMap<String, Object> param) throws Exception{
        //创建方法名
        createFunName(Thread.currentThread().getStackTrace());
        //初始化api验证
        HashMap<String, Object> apiParam = getRealParam(param);
        //请求接口 返回数据
        return request(apiParam);
    }

    /*
     * 助手启动数据
     * @param param HashMap<String, Object>
     * @return result
     */
    public String assistantStartData(HashMap<String, Object> param) throws Exception{
        //创建方法名
        createFunName(Thread.currentThread().getStackTrace());
        //初始化api验证
        HashMap<String, Object> apiParam = getRealParam(param);
        //请求接口 返回数据
        return request(apiParam);
    }
}

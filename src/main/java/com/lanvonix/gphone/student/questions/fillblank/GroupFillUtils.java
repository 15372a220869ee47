/*
 * Expands fill-in-the-blank answer options into every accepted answer string. getAnswerString
 * parses each JSON entry into a Num, adds a Cache for each repeated key, and then recycleAnswer
 * branches over the values in order, joining choices with commas. Entries sharing a cached key are
 * linked: the first picks a value index and later ones reuse it. caches is never cleared, so
 * Caches from earlier calls stay.
 */
package com.lanvonix.gphone.student.questions.fillblank;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupFillUtils {
    private List<Cache> caches = new ArrayList<>();

    /**
     * 将可能组组合成单个的集合
     * @param list
     */
    public void getAnswerString(StringBuilder output,List<String> list){
        ArrayList<Num> outList = new ArrayList<>();
        Map<String,String> map = new HashMap<>();
        for (int i=0;i<list.size();i++){
            Num num = new Num();
            String answer = list.get(i);
            try {
                JSONObject jsonObject = new JSONObject(answer);
                String key = jsonObject.getString("key");//空的位置
                JSONArray valArray = jsonObject.getJSONArray("val");
                for(int j=0;j<valArray.length();j++) {
                    String value = valArray.getString(j);
                    num.list.add(value);
                }
                num.key = key;
                // Each repeat of a key adds one Cache; a key seen once gets none, so its values
                // combine freely with the others.
                if(map.containsKey(key)){
                    Cache cache = new Cache(key);
                    caches.add(cache);
                }else{
                    map.put(key,"");
                }
            } catch (JSONException e) {
                // A malformed entry is still added; if it has no values, recycleAnswer's loop has
                // nothing to iterate and every combination through it is dropped.
                e.printStackTrace();
            }
            outList.add(num);
        }
        ArrayList<StringBuilder> result = new ArrayList<>();
        recycleAnswer(new StringBuilder(""),result,outList,0);
        for(StringBuilder sb:result){
            // If output already holds text, the first alternative is prefixed with 或 as well.
            if(TextUtils.isEmpty(output.toString())){
                output.append(sb);
            }else{
                output.append("或").append(sb);
            }
        }

    }

    private void recycleAnswer(StringBuilder result,ArrayList<StringBuilder> out,ArrayList<Num> list,int number){
        // E.g. two entries keyed "0,1" with [a,b] and [c,d]: at number 0 isMin is true and index
        // is set to 0 then 1; at number 1 the stored index is reused, giving "a,c" and "b,d", not
        // four pairs.
        if(list.size()<=number){
            out.add(result);
            return;
        }

        Num item = list.get(number);
        boolean isCurrent = true;
        Cache itemCache = null;
        for(Cache cache:caches){
            if(cache.contains(item.key)){
                if(!cache.isMin(number)){
                    isCurrent = false;
                }
                itemCache = cache;
            }
        }

        if(!isCurrent){
            result.append(",").append(item.list.get(itemCache.index));
            recycleAnswer(result,out,list,number+1);
        }else{
            for(int i=0;i<item.list.size();i++){
                StringBuilder sb = new StringBuilder(result);
                if(itemCache!=null) {
                    itemCache.index = i;
                }
                if(number==0){
                    sb.append(item.list.get(i));
                }else{
                    sb.append(",").append(item.list.get(i));
                }
                recycleAnswer(sb,out,list,number+1);
            }
        }
    }

    private class Num{
        String key;
        List<String> list = new ArrayList<>();
    }
    private class Cache{
        String key;
        int index = 0;
        Cache(String key){
            this.key = key;
        }

        boolean contains(String key){
            return this.key!=null&&this.key.equals(key);
        }


        /**
         * 判断是不是集合中的最小值
         * @param number
         * @return
         */
        boolean isMin(int number){
            // The key must be comma-separated integers or parseInt throws; e.g. key "2,5" gives
            // true for 2 and false for 5.
            String[] arr = key.split(",");
            boolean isMin = true;
            for(String item:arr){
                int position = Integer.parseInt(item);
                if(position<number){
                    isMin = false;
                    break;
                }
            }
            return isMin;
        }
    }

}

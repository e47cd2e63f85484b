/*
 * Builds requests for the module-based discover endpoint, where the request body names which page
 * modules to return. Each method builds a list of maps, each holding a module key and optionally
 * page and page_size. It serializes the list to JSON under the modules parameter and sends it with
 * the caller's callback, which alone handles the response. The first page brings extra header
 * modules along, so later pages fetch only the paged list.
 */
package com.ralvodor.module.discovery.data;

import com.ralvodor.R;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DiscoveryModuleLoader {

    /**
     * Default page size for the paged modules in the initial load.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * 加载发现页模块
     */
    public void loadDiscoverModules(HttpCallback callback) {
        // The order of modules in this list is their order in the serialized JSON array.
        List<HashMap<String, String>> moduleList = new ArrayList<>();

        // add module
        HashMap<String, String> tab = new HashMap<>();
        tab.put("module", "tab");
        moduleList.add(tab);

        // add module
        HashMap<String, String> adbar = new HashMap<>();
        adbar.put("module", "adbar");
        moduleList.add(adbar);

        // add module
        HashMap<String, String> entrance = new HashMap<>();
        entrance.put("module", "entrance");
        moduleList.add(entrance);

        // add module
        HashMap<String, String> hotTopic = new HashMap<>();
        hotTopic.put("module", "hotTopic");
        hotTopic.put("page", String.valueOf(1));
        // The initial load always asks for page 1 of both paged modules at the default size.
        hotTopic.put("page_size", String.valueOf(PAGE_SIZE));
        moduleList.add(hotTopic);

        // add module
        HashMap<String, String> expertPlate = new HashMap<>();
        expertPlate.put("module", "exltPlate");
        expertPlate.put("page", String.valueOf(1));
        expertPlate.put("page_size", String.valueOf(PAGE_SIZE));
        moduleList.add(expertPlate);


        // to JSONString
        String moduleListJsonStr = JsonUtil.toJson(moduleList);

        // The boolean passed to RequestParams is always true here; the paged methods pass true
        // only for page 1.
        RequestParams params = new RequestParams(true)
                .put("modules", moduleListJsonStr);

        HttpManager.getInstance().request(R.string.api_parent_v2_community_discoverModule, params, callback);
    }

    public void loadHotTopics(int page, int pageSize, HttpCallback callback) {
        List<HashMap<String, String>> moduleList = new ArrayList<>();

        // Only page 1 adds the ad bar and entrance modules; for page 2 the list holds just
        // hotTopic.
        if(page == 1) {
            // add module
            HashMap<String, String> adbar = new HashMap<>();
            adbar.put("module", "adbar");
            moduleList.add(adbar);

            // add module
            HashMap<String, String> entrance = new HashMap<>();
            entrance.put("module", "entrance");
            moduleList.add(entrance);

        }

        // add module
        HashMap<String, String> hotTopic = new HashMap<>();
        hotTopic.put("module", "hotTopic");
        hotTopic.put("page", String.valueOf(page));
        hotTopic.put("page_size", String.valueOf(pageSize));
        moduleList.add(hotTopic);


        // to JSONString
        String moduleListJsonStr = JsonUtil.toJson(moduleList);

        // The constructor flag follows the page, for example true for page 1 and false for page 3.
        RequestParams params = new RequestParams(page == 1)
                .put("modules", moduleListJsonStr);

        HttpManager.getInstance().request(R.string.api_parent_v2_community_discoverModule, params, callback);

    }

    public void loadExpertPlates(int page, int pageSize, HttpCallback callback) {
        List<HashMap<String, String>> moduleList = new ArrayList<>();

        // add module
        HashMap<String, String> expertPlate = new HashMap<>();
        // Uses the same module key string as the initial load, so the two strings must stay in
        // step.
        expertPlate.put("module", "exltPlate");
        expertPlate.put("page", String.valueOf(page));
        expertPlate.put("page_size", String.valueOf(pageSize));
        moduleList.add(expertPlate);

        // to JSONString
        String moduleListJsonStr = JsonUtil.toJson(moduleList);

        RequestParams params = new RequestParams(page == 1)
                .put("modules", moduleListJsonStr);

        HttpManager.getInstance().request(R.string.api_parent_v2_community_discoverModule, params, callback);

    }
}

package com.work.facesdk.uni;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.work.facesdk.SdkTestBase;
import com.work.facesdk.server.CourseSettings;

import org.junit.Test;

public class JJBUniSDKTest extends SdkTestBase {

    @Test
    public void initOpensTheSession() throws Exception {
        host(new CourseSettings().callRate(30), null);
        JSONObject ok = initDemand();
        assertEquals("初始化成功", ok.getString("errMessage"));
        assertEquals(0, ok.getIntValue("lastSeconds"));
    }
}

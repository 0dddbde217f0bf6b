/*
 * Gson target for the roll-picture reply; RollPicturesRequest accepts it only when status is 1.
 */
package com.ralsadex.account.activity.home;

import java.util.List;

public class HomeRollPicturesReponse {
    /**
     * Roll Pictures 数据
     */
    public List<RollPicturesData> data;

    /**
     * 返回状态
     */
    public int status;

    public class RollPicturesData {
        String targetUrl;

        String picUrl;
    }

}

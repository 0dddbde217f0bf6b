/*
 * Attached to each tile's icon button by HomeMenuAdapter; position is rewritten on every bind.
 */
package com.ralsadex.account.activity.home;

import android.view.View;

class MenuItemTag {

    int position = 0;

    /**
     * 提示标记.
     */
    View pointView;

}

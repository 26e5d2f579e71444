/*
 * Holds one user's entry in a gift-star ranking: name, paid amount, avatar and an id stored as
 * userVshowId. The fields are package-private and set once by the constructor, which wraps the
 * avatar URL in an ImageData with the default user icon.
 */
package com.solrorel.live.yese.rank.data;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.dataManager.ImageData;

public class GiftStarUserData {
    String userName;
    int userPayNum;
    ImageData userImageData;
    int userVshowId;

    public GiftStarUserData(String userName, int userPayNum, String userImageUrl, int userId) {
        this.userName = userName;
        this.userPayNum = userPayNum;
        this.userImageData = new ImageData(userImageUrl);
        this.userImageData.setDefaultSrcId(R.mipmap.gift_star_user_icon_default);
        this.userVshowId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public ImageData getUserImageData() {
        return userImageData;
    }

    public int getUserPayNum() {
        return userPayNum;
    }
}

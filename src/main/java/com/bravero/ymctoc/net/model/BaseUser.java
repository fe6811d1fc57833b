/*
 * Models a user profile: identity, avatar, level, three evaluation buckets, follow flags,
 * counters, an area hierarchy and auth status. Most members are plain accessors, but four methods
 * derive values. getFullLocation and getLocation build location text from province, city and
 * district; isEvaluated checks whether any evaluation bucket has a nonzero count; and isFriend
 * combines the two follow flags. The nested Block enum renders its constants in lowercase.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class BaseUser extends BaseObject {
    private static final long serialVersionUID = -4078373212736669247L;

    public String name;
    public String mobile;
    public String nickname;
    public BaseImage avatar;
    /**
     * Stored as a raw int, with no mapping or range check in this class.
     */
    public int gender;
    public UserLevel level;
    /**
     * The three evaluation buckets are read by isEvaluated, and any of them may be null.
     */
    public UserReliable goodEvaluate;
    public UserReliable normalEvaluate;
    public UserReliable badEvaluate;
    public String evaluatePercent;

    public int friendNum;
    public boolean isFollowingMe;
    public boolean isFollowedByMe;

    private boolean officialAccount;
    public int saleProductCount;
    public int buyOrderCount;
    public int saleOrderCount;


    public int productCount;


    public int refundCount;


    /**
     * Deprecated and private, reachable only through the deprecated getSoldCount and setSoldCount;
     * shoppingCount below is handled the same way.
     */
    @Deprecated
    private int soldCount;


    @Deprecated
    private int shoppingCount;


    public int topicCount;
    private boolean directSaleShop;
    public boolean bindMobile;
    public boolean paidGuarantee;
    public int userType;
    public String description;
    /**
     * The array is stored and returned by reference, so getSpelling hands out the same array the
     * setter received.
     */
    public String[] spelling;

    public YMCtoCArea province;
    public YMCtoCArea city;
    public YMCtoCArea district;

    private boolean blockFlag;

    /**
     * Typed with the AuthStatus enum nested in IDCertInfo; it is public and is also exposed
     * through getAuthStatus and setAuthStatus.
     */
    public IDCertInfo.AuthStatus authStatus;

    public IDCertInfo.AuthStatus getAuthStatus() {
        return authStatus;
    }

    public BaseImage getAvatar() {
        return avatar;
    }

    public UserReliable getBadEvaluate() {
        return badEvaluate;
    }

    /**
     * Named with get rather than is, unlike the other boolean accessors; it returns the private
     * blockFlag as stored.
     */
    public boolean getBlockFlag() {
        return blockFlag;
    }

    public int getBuyOrderCount() {
        return buyOrderCount;
    }

    public YMCtoCArea getCity() {
        return city;
    }

    public String getDescription() {
        return description;
    }

    public String getEvaluatePercent() {
        return evaluatePercent;
    }

    public int getFriendNum() {
        return friendNum;
    }

    /**
     * Appends each area name that is present, in province, city, district order, and puts a space
     * before the city and district names. Province A, city B and no district gives "A B"; a null
     * province with city B gives " B", with the leading space kept.
     */
    public String getFullLocation() {
        String location = "";
        if (province != null) {
            location = province.getName();
        }
        if (city != null) {
            location += " " + city.getName();
        }
        if (district != null) {
            location += " " + district.getName();
        }
        return location;
    }

    public int getGender() {
        return gender;
    }

    public UserReliable getGoodEvaluate() {
        return goodEvaluate;
    }

    public UserLevel getLevel() {
        return level;
    }

    /**
     * Needs both province and city; otherwise it returns "", even if district is set. Differing
     * names give "province city". Equal names fall back to district, so province X, city X,
     * district Y gives "X Y", and with no district the result is just "X".
     */
    public String getLocation() {
        if (province != null && city != null) {
            // Compares names rather than objects, so two distinct area objects with the same name
            // count as equal.
            if (!province.getName().equals(city.getName())) {
                return province.getName() + " " + city.getName();
            }

            if (district != null) {
                return province.getName() + " " + district.getName();
            }

            return province.getName();
        }

        return "";
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public UserReliable getNormalEvaluate() {
        return normalEvaluate;
    }

    public int getProductCount() {
        return productCount;
    }

    public YMCtoCArea getProvince() {
        return province;
    }

    public int getRefundCount() {
        return refundCount;
    }

    public int getSaleOrderCount() {
        return saleOrderCount;
    }

    public int getSaleProductCount() {
        return saleProductCount;
    }

    @Deprecated
    public int getShoppingCount() {
        return shoppingCount;
    }

    @Deprecated
    public int getSoldCount() {
        return soldCount;
    }

    public String[] getSpelling() {
        return spelling;
    }

    public int getTopicCount() {
        return topicCount;
    }

    public int getUserType() {
        return userType;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }

    public boolean isDirectSaleShop() {
        return directSaleShop;
    }

    /**
     * Returns false when all three buckets are null, or when every bucket that is present has
     * count 0, with a null bucket counted as 0; otherwise it returns true. Good count 0, normal
     * null and bad count 2 gives true; all three counts at 0 gives false.
     */
    public boolean isEvaluated() {

        if ((goodEvaluate == null && normalEvaluate == null && badEvaluate == null)
                || ((goodEvaluate == null ? 0 : goodEvaluate.count) == 0
                && (normalEvaluate == null ? 0 : normalEvaluate.count) == 0
                && (badEvaluate == null ? 0 : badEvaluate.count) == 0)) {
            return false;
        }

        return true;
    }

    public boolean isFollowedByMe() {
        return isFollowedByMe;
    }

    public boolean isFollowingMe() {
        return isFollowingMe;
    }

    /**
     * True only when both follow flags are set; one flag alone, such as isFollowingMe true with
     * isFollowedByMe false, gives false.
     */
    public boolean isFriend() {
        return isFollowedByMe && isFollowingMe;
    }

    public boolean isOfficialAccount() {
        return officialAccount;
    }

    public boolean isPaidGuarantee() {
        return paidGuarantee;
    }

    public void setAuthStatus(IDCertInfo.AuthStatus authStatus) {
        this.authStatus = authStatus;
    }

    public void setAvatar(BaseImage avatar) {
        this.avatar = avatar;
    }

    public void setBadEvaluate(UserReliable badEvaluate) {
        this.badEvaluate = badEvaluate;
    }

    public void setBindMobile(boolean bindMobile) {
        this.bindMobile = bindMobile;
    }

    public void setBlockFlag(boolean blockFlag) {
        this.blockFlag = blockFlag;
    }

    public void setBuyOrderCount(int buyOrderCount) {
        this.buyOrderCount = buyOrderCount;
    }

    public void setCity(YMCtoCArea city) {
        this.city = city;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDirectSaleShop(boolean directSaleShop) {
        this.directSaleShop = directSaleShop;
    }

    public void setEvaluatePercent(String evaluatePercent) {
        this.evaluatePercent = evaluatePercent;
    }

    /**
     * Writes isFollowedByMe, which isFriend reads; writing the public field directly has the same
     * effect.
     */
    public void setFollowedByMe(boolean followedByMe) {
        isFollowedByMe = followedByMe;
    }

    public void setFollowingMe(boolean followingMe) {
        isFollowingMe = followingMe;
    }

    public void setFriendNum(int friendNum) {
        this.friendNum = friendNum;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setGoodEvaluate(UserReliable goodEvaluate) {
        this.goodEvaluate = goodEvaluate;
    }

    public void setLevel(UserLevel level) {
        this.level = level;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNormalEvaluate(UserReliable normalEvaluate) {
        this.normalEvaluate = normalEvaluate;
    }

    public void setOfficialAccount(boolean officialAccount) {
        this.officialAccount = officialAccount;
    }

    public void setPaidGuarantee(boolean paidGuarantee) {
        this.paidGuarantee = paidGuarantee;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public void setProvince(YMCtoCArea province) {
        this.province = province;
    }

    public void setRefundCount(int refundCount) {
        this.refundCount = refundCount;
    }

    public void setSaleOrderCount(int saleOrderCount) {
        this.saleOrderCount = saleOrderCount;
    }

    public void setSaleProductCount(int saleProductCount) {
        this.saleProductCount = saleProductCount;
    }

    @Deprecated
    public void setShoppingCount(int shoppingCount) {
        this.shoppingCount = shoppingCount;
    }

    @Deprecated
    public void setSoldCount(int soldCount) {
        this.soldCount = soldCount;
    }

    public void setSpelling(String[] spelling) {
        this.spelling = spelling;
    }

    public void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * toString lowercases the constant name, so BLOCK prints "block" and UNBLOCK prints "unblock",
     * while name() still returns the upper-case form.
     */
    public static enum Block {
        BLOCK,
        UNBLOCK;

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }
}

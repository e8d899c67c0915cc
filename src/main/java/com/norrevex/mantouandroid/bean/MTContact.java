/*
 * Member profile within a community, with job title inherited from MTJobTitle and int flags
 * marking which details are public. cityOpen is a boolean, unlike the other visibility flags. The
 * argument constructor sets only ids, nickname, WeChat id, role, customData, pay, status and the
 * open flags, so every other field keeps its default of null, 0 or false.
 */
package com.norrevex.mantouandroid.bean;

public class MTContact extends MTJobTitle {
    public long createDate;         //时间
    public int status;
    public String avatar;           //头像
    public String nickname;         //昵称
    public String company;          //公司
    public String city;             //城市
    public String wechatId;         //微信号
    public int id;
    public int communityId;
    public int userId;
    public int role;                //管理员状态
    public int pay;
    public int wechatOpen;          //微信是否公开
    public int jobtitleOpen;        //jobtitle是否公开
    public int companyOpen;         //公司是否公开
    public int mobileOpen;          //电话是否公开
    public int nicknameOpen;        //昵称是否公开
    public int level;
    public int type;                //导师类型
    public int ustatus;
    public int bindingid;
    public int wxid;
    public String username;
    public String workYears;// 工作经验
    public String email;// 邮箱
    public String unionid;// 微信
    public int customData;// 扩展信息ID
    public String mobile;// 电话
    public int isteacher;// 是否是导师
    public boolean cityOpen;    //城市是否显示（前端）

    public MTContact() {

    }

    /**
     * The parameter order differs from the field order: wechatId is the fourth argument but is
     * assigned after status, and id comes last.
     */
    public MTContact(int communityId, int userId, String nickname, String wechatId, int role, int customData, int pay, int status, int wechatOpen, int
            jobtitleOpen, int companyOpen, int mobileOpen, int nicknameOpen, int id) {

        this.communityId = communityId;
        this.userId = userId;
        this.nickname = nickname;
        this.role = role;
        this.customData = customData;
        this.pay = pay;
        this.status = status;
        this.wechatId = wechatId;
        this.wechatOpen = wechatOpen;
        this.jobtitleOpen = jobtitleOpen;
        this.companyOpen = companyOpen;
        this.mobileOpen = mobileOpen;
        this.nicknameOpen = nicknameOpen;
        this.id = id;

    }
}

// Stand-in for QuickSDK's GameRoleInfo (a sign-in and billing service, not rebuilt): the player's
// role.
package com.quicksdk.entity;

/**
 * Each setter only stores its string under a fixed field name in the inherited map, replacing any
 * earlier value; no field is checked or required.
 */
public class GameRoleInfo extends Fields {
    public void setServerID(String value) { put("ServerID", value); }
    public void setServerName(String value) { put("ServerName", value); }
    public void setGameRoleName(String value) { put("GameRoleName", value); }
    public void setGameRoleID(String value) { put("GameRoleID", value); }
    public void setGameUserLevel(String value) { put("GameUserLevel", value); }
    public void setVipLevel(String value) { put("VipLevel", value); }
    public void setGameBalance(String value) { put("GameBalance", value); }
    public void setPartyName(String value) { put("PartyName", value); }
    public void setPartyId(String value) { put("PartyId", value); }
    public void setRoleCreateTime(String value) { put("RoleCreateTime", value); }
    public void setGameRoleGender(String value) { put("GameRoleGender", value); }
    public void setGameRolePower(String value) { put("GameRolePower", value); }
    public void setProfessionId(String value) { put("ProfessionId", value); }
    public void setProfession(String value) { put("Profession", value); }
    public void setPartyRoleId(String value) { put("PartyRoleId", value); }
    public void setPartyRoleName(String value) { put("PartyRoleName", value); }
    public void setFriendlist(String value) { put("Friendlist", value); }
}

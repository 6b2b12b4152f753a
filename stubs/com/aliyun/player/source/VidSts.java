// Stand-in for the Aliyun player SDK (com.aliyun.player, a player SDK not served here): the members the app calls.
package com.aliyun.player.source;

/** A VOD video id with the STS credentials to play it. */
public class VidSts {
    private String vid;
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String region;

    public String getVid() { return vid; }
    public void setVid(String vid) { this.vid = vid; }
    public void setAccessKeyId(String accessKeyId) { this.accessKeyId = accessKeyId; }
    public void setAccessKeySecret(String accessKeySecret) { this.accessKeySecret = accessKeySecret; }
    public void setSecurityToken(String securityToken) { this.securityToken = securityToken; }
    public void setRegion(String region) { this.region = region; }
}

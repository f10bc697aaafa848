/*
 * Holds one user's profile as public fields with matching getters and setters: identity, nickname,
 * role, country, greeting, photo name, VIP expiry, level, location, gift details and penalty
 * points. Every getter returns its field directly, and every setter but one stores its argument as
 * given. setPenaltyPoints clamps its input before storing it. getConfidenceRank is the only
 * derived value: it maps the current penalty points through Const.ConfidenceRank.confidenceRank on
 * each call.
 */
package base.dao;

import base.Const;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;

import java.io.Serializable;
import java.util.Date;

public class UserData implements Serializable {
    public int id;
    public String nickname;
    public Const.Role role;
    public String country;
    public String welcomePhrase;
    public String photoName;
    /**
     * The getter returns this same Date object, so a caller that mutates it changes the stored
     * expiry.
     */
    public Date vipExpire;
    public int level;

    /**
     * Bound to the stream as BYTE; the clamp range of [-100, 100] fits inside a Java byte (-128 to
     * 127). Since the field is public, a direct assignment skips the clamp done in
     * setPenaltyPoints.
     */
    @StreamBindingAnnotation(streamType = TypeBinding.BYTE)
    public int penaltyPoints;
    public int geoRegionId;
    public int geoCityId;
    public String geoRegion;
    public String geoCity;
    public int clubis;
    public int sex;

    /**
     * The three gift fields are independent strings; no code here requires them to be set together
     * or checks them.
     */
    public String idGift;
    public String giftSender;
    public String giftMessage;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Recomputed from penaltyPoints on every call and not cached, so it always reflects the latest
     * stored points.
     */
    public Const.ConfidenceRank getConfidenceRank() {
        return Const.ConfidenceRank.confidenceRank(penaltyPoints);
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Date getVipExpire() {
        return vipExpire;
    }

    public void setVipExpire(Date vipExpire) {
        this.vipExpire = vipExpire;
    }

    public String getPhotoName() {
        return photoName;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public Const.Role getRole() {
        return role;
    }

    public void setRole(Const.Role role) {
        this.role = role;
    }

    public String getWelcomePhrase() {
        return welcomePhrase;
    }

    public void setWelcomePhrase(String welcomePhrase) {
        this.welcomePhrase = welcomePhrase;
    }

    public int getPenaltyPoints() {
        return penaltyPoints;
    }

    // Penalty points are clamped to the range [-100, 100]
    public void setPenaltyPoints(int penaltyPoints) {
        // Worked cases: 250 is stored as 100, -130 as -100, and 42 unchanged; the bounds
        // themselves pass through untouched.
        if (penaltyPoints > 100) {
            penaltyPoints= 100;
        }
        if(penaltyPoints < -100) {
            penaltyPoints = -100;
        }
        this.penaltyPoints = penaltyPoints;
    }

    public int getGeoRegionId() {
        return geoRegionId;
    }

    public void setGeoRegionId(int geoRegionId) {
        this.geoRegionId = geoRegionId;
    }

    public int getGeoCityId() {
        return geoCityId;
    }

    public void setGeoCityId(int geoCityId) {
        this.geoCityId = geoCityId;
    }

    public String getGeoRegion() {
        return geoRegion;
    }

    public void setGeoRegion(String geoRegion) {
        this.geoRegion = geoRegion;
    }

    public String getGeoCity() {
        return geoCity;
    }

    public void setGeoCity(String geoCity) {
        this.geoCity = geoCity;
    }

    public int getClubis() {
        return clubis;
    }

    public void setClubis(int clubis) {
        this.clubis = clubis;
    }

	public String getIdGift() {
		return idGift;
	}

	public void setIdGift(String idGift) {
		this.idGift = idGift;
	}

	public String getGiftSender() {
		return giftSender;
	}

	public void setGiftSender(String giftSender) {
		this.giftSender = giftSender;
	}

	public String getGiftMessage() {
		return giftMessage;
	}

	public void setGiftMessage(String giftMessage) {
		this.giftMessage = giftMessage;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
    
}

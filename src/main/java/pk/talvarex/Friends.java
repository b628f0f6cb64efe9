package pk.talvarex;

/**
 * A friend of the user who also uses the app (getAllFriendsOnChalo reply).
 */
public class Friends
{
	private String id="",name="",phone="",email="",logoUrl="",friendType="";

	public void setID(String id)
	{
		this.id=id;
	}

	public void setName(String name)
	{
		this.name=name;
	}

	public void setPhone(String phone)
	{
		this.phone=phone;
	}

	public void setEmail(String email)
	{
		this.email=email;
	}

	public void setLogoUrl(String logoUrl)
	{
		this.logoUrl=logoUrl;
	}

	public void setFriendType(String friendType)
	{
		this.friendType=friendType;
	}
}

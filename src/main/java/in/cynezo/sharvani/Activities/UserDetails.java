package in.cynezo.sharvani.Activities;

/**
 * One user of the "users" node, as AvailableUser fills it and UsersAdapter shows it.
 */
public class UserDetails {

    private String name, userId, uid, roomno;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRoomno() {
        return roomno;
    }

    public void setRoomno(String roomno) {
        this.roomno = roomno;
    }
}

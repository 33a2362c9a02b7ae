/*
 * Records an IP address paired with a room name and a connection time. Equality and hashing use
 * only ip and roomName. setConTime can therefore refresh a stored entry in place, but calling
 * setIp or setRoomName on an entry already in a hashed set changes its hash.
 */
package cn.cyronex.iatt.present.bean;

public class InputIp {
    private String ip;
    private String roomName;
    private long conTime;

    public InputIp(String ip, String roomName, long conTime) {
        this.ip = ip;
        this.roomName = roomName;
        this.conTime = conTime;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof InputIp && this.ip.equals(((InputIp) obj).getIp()) && this.roomName.equals(((InputIp) obj).getRoomName());
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps hashCode consistent with
        // equals.
        return 31 * ip.hashCode() + roomName.hashCode();
    }

    public long getConTime() {
        return conTime;
    }

    public String getIp() {
        return ip;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setConTime(long conTime) {
        this.conTime = conTime;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    @Override
    public String toString() {
        return "{" +
                "ip='" + ip + '\'' +
                ", roomName='" + roomName + '\'' +
                ", conTime=" + conTime +
                '}';
    }
}

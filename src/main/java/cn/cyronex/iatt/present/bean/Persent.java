/*
 * Describes a teaching session with subject, class, teacher, server host and port, centre IP and a
 * last-seen time. The static current field holds one shared instance that any code may read or
 * replace. Equality uses the key built from subject, teacher and host, so sessions that differ
 * only in class, port or lastTime count as the same.
 */
package cn.cyronex.iatt.present.bean;

public class Persent {
    public static Persent current;

    private String subject;
    private String clazz;
    private String teacher;
    private String teacherId;

    private String centerIp;
    private String host;
    private String port;
    private long lastTime;

    public Persent(String subject, String clazz, String teacher, String host, long lastTime, String teacherId, String centerIp, String port) {
        this.subject = subject;
        this.clazz = clazz;
        this.teacher = teacher;
        this.host = host;
        this.lastTime = lastTime;
        this.teacherId = teacherId;
        this.centerIp = centerIp;
        this.port = port;
    }

    @Override
    public boolean equals(Object obj) {
        // Rebuilds this session's key inline and compares it with the other session's getKey
        // result.
        if (obj instanceof Persent && (subject + teacher + host).equals(((Persent) obj).getKey())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    public String getCenterIp() {
        return centerIp;
    }

    public String getClazz() {
        return clazz;
    }

    public String getHost() {
        return host;
    }

    public String getKey() {
        return subject + teacher + host;
    }

    public long getLastTime() {
        return lastTime;
    }

    public String getPort() {
        return port;
    }

    public String getSubject() {
        return subject;
    }

    public String getTeacher() {
        return teacher;
    }

    public String getTeacherId() {
        return teacherId;
    }

    /**
     * Changing host or subject changes the key, so remove an instance from any hashed collection
     * before calling these setters and re-add it afterwards.
     */
    public void setHost(String host) {
        this.host = host;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

}

/*
 * Pairs an int type with the list of students that belong to it. Both can be replaced through the
 * setters, and the list is kept as given, not copied.
 */
package cn.cyronex.iatt.education.bean;

import java.util.List;

public class SignStuItem {
    private int type;
    private List<Student> students;

    public SignStuItem(int type, List<Student> students) {
        this.type = type;
        this.students = students;
    }

    public List<Student> getStudents() {
        return students;
    }

    public int getType() {
        return type;
    }

    public void setStudents(List<Student> students) {
        this.students = students;
    }

    public void setType(int type) {
        this.type = type;
    }
}

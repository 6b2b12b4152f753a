// Stand-in for the Drasalor scale SDK (cn.com.drasalor.scalelib, a device SDK not served here; its BLE part has the FastBle API): the members the app calls.
package cn.com.drasalor.scalelib.bean;

/** The person on the scale: age in years, height in cm, sex (0 or 1), and the scale's user slot. */
public class UserBean {

    public int defaultId;
    private int age;
    private int height;
    private int sex;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}

/*
 * Holds the signed-in user as one shared instance: getInstance lazily creates an empty user,
 * setInstance replaces it, and the plain getters and setters read and change that same object.
 * Because every caller gets the same object, a setter called on getInstance() changes the user for
 * the whole app until setInstance swaps it.
 */
package com.altero.www.modal;

/**
 * The signed-in user, as the server sends it and as the local user table stores it. Id 0 means
 * nobody is signed in.
 */
public class UserModal {
    private int id;
    private String name;
    private String phone;
    /**
     * class_id is a String here but an int in FaBuModal, so comparing the two needs a conversion.
     */
    private String class_id;
    private String pwd;
    private String token;
    private String cover;
    private String title;
    private String nick;
    private String true_name;
    private String id_card;
    private String gender;
    private String city_id;
    private String address;
    private String content;
    private String reviewed;
    private String reject;
    /**
     * Both times are ints, while OrderModal keeps create_time as a long.
     */
    private int create_time;
    private int last_time;
    /**
     * An int code whose values this class does not define.
     */
    private int status;
    /**
     * jmsg_name is a chat user name, as in ShopModal.jmsg_name; jmsg_pwd is stored beside it.
     */
    private String jmsg_name;
    private String jmsg_pwd;

    /**
     * Static, so there is one user per process; it is null until the first getInstance or
     * setInstance.
     */
    private static UserModal instance;

    /**
     * Never null: before anyone signs in this is an empty user with id 0.
     */
    public static UserModal getInstance() {
        // The first call creates a user whose int fields are 0 and String fields null, so getId()
        // returns 0.
        if (instance == null) {
            instance = new UserModal();
        }
        return instance;
    }

    /**
     * Passing null clears it: the next getInstance builds a fresh empty user with id 0.
     */
    public static void setInstance(UserModal userModal) {
        instance = userModal;
    }

    public int getId() {
        return id;
    }

    /**
     * Setting id to 0 on the shared instance makes it read as nobody signed in, without replacing
     * the object.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getTrue_name() {
        return true_name;
    }

    public void setTrue_name(String true_name) {
        this.true_name = true_name;
    }

    public String getId_card() {
        return id_card;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReviewed() {
        return reviewed;
    }

    public void setReviewed(String reviewed) {
        this.reviewed = reviewed;
    }

    public String getReject() {
        return reject;
    }

    public void setReject(String reject) {
        this.reject = reject;
    }

    public int getCreate_time() {
        return create_time;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public int getLast_time() {
        return last_time;
    }

    public void setLast_time(int last_time) {
        this.last_time = last_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getJmsg_name() {
        return jmsg_name;
    }

    public void setJmsg_name(String jmsg_name) {
        this.jmsg_name = jmsg_name;
    }

    public String getJmsg_pwd() {
        return jmsg_pwd;
    }

    public void setJmsg_pwd(String jmsg_pwd) {
        this.jmsg_pwd = jmsg_pwd;
    }
}

/*
 * Request body for registration: Gson writes clientId under client_id and the other fields under
 * their Java names.
 */
package com.minovik.common.turbo.beans;

import com.google.gson.annotations.SerializedName;

public class RegisterBody {
    @SerializedName("client_id")
    private String clientId;
    private String name;
    private String channel;
    private int version;

    /**
     * The empty constructor leaves the strings null and version at 0, to be filled in through the
     * setters.
     */
    public RegisterBody() {
    }

    public RegisterBody(String clientId, String name, String channel, int version) {
        this.clientId = clientId;
        this.name = name;
        this.channel = channel;
        this.version = version;
    }

    public String getChannel() {
        return channel;
    }

    public String getClientId() {
        return clientId;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Version is wrapped in quotes even though it is an int, so version 3 prints as version='3'.
     */
    @Override
    public String toString() {
        return "RegisterBody{" +
                "clientId='" + clientId + '\'' +
                ", name='" + name + '\'' +
                ", channel='" + channel + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}

package com.quateno.admin.DataBase;

import java.io.Serializable;

/**
 * One order of the shop. Serializable so it can travel in an Intent. Every field is null in an
 * order made with the no-argument constructor.
 */
public class Orders implements Serializable {

    private String order_id, created, firstname, lastname, email;
    private String address, city, state, pin, county, contact;
    private String total_order, payment_method, order_json, payment_status, status;
    private String raw_order_json, resource_uri, is_archived, taxes_json;

    public Orders() {

    }

    /**
     * The argument order is the one Parser passes: order_json is the order's JSON text
     * (extractOrder passes it re-serialised), raw_order_json the text as the shop sent it, and
     * taxes_json JSON text.
     */
    public Orders(String order_id, String created, String firstname, String lastname, String email,
                  String address, String city, String state, String pin, String county, String contact,
                  String total_order, String payment_method, String order_json, String payment_status, String status,
                  String raw_order_json, String resource_uri, String is_archived, String taxes_json) {
        this.order_id = order_id;
        this.created = created;
        this.firstname = firstname;
        this.lastname = lastname;
        this.email = email;
        this.address = address;
        this.city = city;
        this.state = state;
        this.pin = pin;
        this.county = county;
        this.contact = contact;
        this.total_order = total_order;
        this.payment_method = payment_method;
        this.order_json = order_json;
        this.payment_status = payment_status;
        this.status = status;
        this.raw_order_json = raw_order_json;
        this.resource_uri = resource_uri;
        this.is_archived = is_archived;
        this.taxes_json = taxes_json;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getCreated() {
        return created;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPin() {
        return pin;
    }

    public String getContact() {
        return contact;
    }

    public String getTotal_order() {
        return total_order;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public String getPayment_status() {
        return payment_status;
    }

    /**
     * The order status.
     */
    public String getStatus() {
        return status;
    }
}

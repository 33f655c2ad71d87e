/*
 * A plain bean with a paired getter and setter for each field, all of type String. The exchange
 * rate is therefore text too, and a caller has to parse it before doing any arithmetic.
 */
package com.quateno.admin.DataBase;

/**
 * A region the store sells to, with its currency and exchange rate.
 */
public class StoreRegionModel {

    /**
     * Each field is null until its setter runs. Setters keep the value as passed, without
     * validation.
     */
    private String id, country, country_name, currency, exchange_rate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getExchange_rate() {
        return exchange_rate;
    }

    public void setExchange_rate(String exchange_rate) {
        this.exchange_rate = exchange_rate;
    }
}

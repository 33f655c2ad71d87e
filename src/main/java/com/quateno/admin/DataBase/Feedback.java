/*
 * Holds one testimonial whose fields are fixed at construction and only read afterwards;
 * DatabaseHandler.addTestimonial copies them into the testimonials table.
 */
package com.quateno.admin.DataBase;

/**
 * One testimonial.
 */
public class Feedback {

    private String name, feedback, image, id, storeid;
    private boolean publish;

    /**
     * The argument order (name, feedback, image, id, storeid, publish) differs from the table's
     * column order, so callers must match it by position.
     */
    public Feedback(String name, String feedback, String image, String id, String storeid, boolean publish) {
        this.name = name;
        this.feedback = feedback;
        this.image = image;
        this.id = id;
        this.storeid = storeid;
        this.publish = publish;
    }

    public String getName() {
        return name;
    }

    public String getFeedback() {
        return feedback;
    }

    public String getImage() {
        return image;
    }

    public String getId() {
        return id;
    }

    public String getStoreid() {
        return storeid;
    }

    public boolean isPublish() {
        return publish;
    }
}

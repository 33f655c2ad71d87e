/*
 * Groups five callback interfaces that screens implement so that other parts can call back into
 * them. For example, WishList implements viewProduct to open a product by its id.
 */
package com.quateno.admin.util;

import java.util.ArrayList;

public class Interfaces {

    public interface HideRfa {
        void hide();
    }

    public interface changeTitle {
        void setTitle(String title, float maxPrice, float minPrice);
    }

    public interface viewCategory {
        void onClickViewAll(String cid);
    }

    public interface viewProduct {
        void viewProduct(String id);
    }

    public interface filter {
        void filterBy(int sortBy, boolean inverseCheck, float min, float max);

        void attributeFilerBy(ArrayList<String> filterItems);
    }
}

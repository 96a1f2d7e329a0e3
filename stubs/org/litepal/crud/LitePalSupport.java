// Stand-in for the ORM library LitePal's record base class: entities extend it to get an id, save() and
// getId(). It is Serializable, so an entity passed through a Bundle keeps its id and its next
// save() updates the same row.
package org.litepal.crud;

import java.io.Serializable;

import org.litepal.LitePal;

public class LitePalSupport implements Serializable {
    private Long id;

    public Long getId() {
        return id;
    }

    /** Inserts the row the first time, then updates the row with this id. */
    public void save() {
        // Throws on failure, whereas LitePal's save() returns false.
        id = LitePal.save(this);
    }
}

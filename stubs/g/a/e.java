// Stand-in for the ORM library's record base class: entities extend it to get an id, save() and
// getId(). It is Serializable, so an entity passed through a Bundle keeps its id and its next
// save() updates the same row.
package g.a;

import java.io.Serializable;

public class e implements Serializable {
    Long id;

    public Long getId() {
        return id;
    }

    /** Inserts the row the first time, then updates the row with this id. */
    public void save() {
        b_2.save(this);
    }
}

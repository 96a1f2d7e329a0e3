// Stand-in for the tasks library (Play services Tasks): the listener told when a task completes.
package c.b.b.a.e;

public interface c_2<T> {
    void a(h_2<T> task);
}

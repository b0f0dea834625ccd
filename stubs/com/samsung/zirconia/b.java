// Stand-in for Samsung's licence check (Zirconia): its listener; a() means licensed, b() not.
package com.samsung.zirconia;

public interface b {

    void a();

    void b();
}

/*
 * Maps one row of the PublicCache table through the Table and Column annotations: the id column,
 * the lookup key and the stored value.
 */
package cn.sy233.sdk.publiccache;

/**
 * One cache row: the key and its value, stored as Java serialization bytes (so the value must be
 * Serializable).
 */
@Table(name = "PublicCache")
public class PublicCache {

    @Column(name = "_id", isId = true)
    public long id;

    @Column(name = "key")
    public String key;

    @Column(name = "publicObj")
    public Object publicObj;
}

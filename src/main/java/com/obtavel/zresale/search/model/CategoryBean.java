/*
 * Data model for a category tree with three levels, filled by JsonUtils.parseArray in
 * CategoryDialog. CategoryBean holds ChildsBeanX children, each of which holds ChildsBean children
 * whose own Childs list is untyped. Each getter for a string returns "" in place of null, and each
 * getter for a list returns a new empty list in place of null. Items added to such a new list are
 * not stored in the bean.
 */
package com.obtavel.zresale.search.model;

import java.util.ArrayList;
import java.util.List;

public class CategoryBean {

    /**
     * Selection flag as an int; the same field also exists on ChildsBeanX but not on ChildsBean.
     */
    private int selected;

    /**
     * Never returns null; an unset IdSole reads as "".
     */
    public String getIdSole() {
        return IdSole == null ? "": IdSole;
    }

    public void setIdSole(String idSole) {
        IdSole = idSole;
    }

    private String IdSole;

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    private int Id;
    private String Category;
    private String Name;
    private List<Integer> Ids;
    private List<ChildsBeanX> Childs;

    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public String getCategory() {
        return Category == null ? "" : Category;
    }

    public void setCategory(String Category) {
        this.Category = Category;
    }

    public String getName() {
        return Name == null ? "" : Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    /**
     * An unset list gives a fresh empty list on each call, while a set list is returned as the
     * same stored instance, open to change by callers.
     */
    public List<Integer> getIds() {
        if(Ids == null){
            return new ArrayList<>();
        }
        return Ids;
    }

    public void setIds(List<Integer> Ids) {
        this.Ids = Ids;
    }

    /**
     * Same null rule as getIds, so code can loop over children without checking for null.
     */
    public List<ChildsBeanX> getChilds() {
        if(Childs == null){
            return new ArrayList<>();
        }
        return Childs;
    }

    public void setChilds(List<ChildsBeanX> Childs) {
        this.Childs = Childs;
    }

    /**
     * Second level of the tree, with the same fields as the top level plus its own selected flag
     * and IdSole.
     */
    public static class ChildsBeanX {

        private int selected;

        public String getIdSole() {
            return IdSole == null ? "" : IdSole;
        }

        public void setIdSole(String idSole) {
            IdSole = idSole;
        }

        private String IdSole;

        public int getSelected() {
            return selected;
        }

        public void setSelected(int selected) {
            this.selected = selected;
        }

        private int Id;
        private String Category;
        private String Name;
        private List<Integer> Ids;
        private List<ChildsBean> Childs;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getCategory() {
            return Category == null ? "" : Category;
        }

        public void setCategory(String Category) {
            this.Category = Category;
        }

        public String getName() {
            return Name == null ? "" : Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public List<Integer> getIds() {
            if(Ids == null){
                return new ArrayList<>();
            }
            return Ids;
        }

        public void setIds(List<Integer> Ids) {
            this.Ids = Ids;
        }

        public List<ChildsBean> getChilds() {
            if(Childs == null){
                return new ArrayList<>();
            }
            return Childs;
        }

        public void setChilds(List<ChildsBean> Childs) {
            this.Childs = Childs;
        }

        /**
         * Deepest typed level, with no selected flag and no IdSole; its children are kept as List
         * of unknown type.
         */
        public static class ChildsBean {

            private int Id;
            private String Category;
            private String Name;
            private List<Integer> Ids;
            private List<?> Childs;

            public int getId() {
                return Id;
            }

            public void setId(int Id) {
                this.Id = Id;
            }

            public String getCategory() {
                return Category == null ? "" : Category;
            }

            public void setCategory(String Category) {
                this.Category = Category;
            }

            public String getName() {
                return Name == null ? "" : Name;
            }

            public void setName(String Name) {
                this.Name = Name;
            }

            public List<Integer> getIds() {
                if(Ids == null){
                    return new ArrayList<>();
                }
                return Ids;
            }

            public void setIds(List<Integer> Ids) {
                this.Ids = Ids;
            }

            public List<?> getChilds() {
                if(Childs == null){
                    return new ArrayList<>();
                }
                return Childs;
            }

            public void setChilds(List<?> Childs) {
                this.Childs = Childs;
            }
        }
    }
}

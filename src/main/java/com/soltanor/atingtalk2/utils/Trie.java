/*
 * Maps string keys to values in a compressed trie and answers each lookup with the value of the
 * longest stored prefix of the query. Each node holds a key segment. insert walks down the
 * matching segments, then either adds a new leaf or splits a node whose segment only partly
 * matches. get descends while segments keep matching, then falls back to the nearest ancestor that
 * holds a value. insert and get both synchronize on the trie, and get also waits while the locked
 * flag is set.
 */
package com.soltanor.atingtalk2.utils;

import com.syrerix.debuglog.DebugLog;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Vector;

public class Trie<T> implements Serializable
{
    
  /**
   * The root has the empty segment, so a value stored under the empty key is the fallback for any
   * query that matches nothing deeper.
   */
  TrieNode<T> root = new TrieNode<T>("", null);
  boolean locked = false;
  protected class TrieNode<T1> implements Serializable
  {
      /**
       * Children are keyed by the first character of their segment, so siblings never share a
       * first character; addChild with the same first character replaces the earlier child.
       */
      LinkedHashMap<Character, TrieNode<T1>> children;
      
      T1 obj;
      
      TrieNode<T1> parent;
      
      String key;
      
      public TrieNode(String key, T1 obj)
      {
          this.children = new LinkedHashMap<Character, TrieNode<T1>>();
          this.key = key;
          this.obj = obj;
      }
      
      public TrieNode<T1> getChild(String key)
      {
          return children.get(key.charAt(0));
      }
      
      public TrieNode<T1> getParent()
      {
          return parent;
      }
      
      public T1 get()
      {
          // A node without its own value, such as one made by splitNode, returns the nearest
          // ancestor's value, and this is what makes lookups longest-prefix.
          if (obj == null && parent != null)
          {
              return parent.get();
          }
          return obj;
      }
      
      public void removeChild(String key)
      {
          children.remove(key.charAt(0));
      }
      
      public void removeChild(TrieNode<T1> node)
      {
          children.remove(node.key.charAt(0));
      }
      
      public void addChild(TrieNode<T1> node)
      {
          children.put(node.key.charAt(0), node);
          node.parent = this;
      }

      public void setNode(T1 obj)
      {
          this.obj = obj;
      }
  }

  public T get(String key)
  {
      try
      {
          synchronized (this)
          {
              while(locked)
              {
                  this.wait();
              }
              return get(this.root, key);
          }
      }catch(Exception e){
          return null;
      }
      
  }
  
  private T get(TrieNode<T> node, String key)
  {
      T result;
      // Example from main, after storing "", "8", "86" and "86591": get("86532123") passes
      // segments "8" and "6", finds that child "591" does not prefix "532123", and returns the
      // value of "86"; get("7") finds no child and returns the root's value.
      if (node.children.size() == 0 || key.length() == 0)
      {
        result = node.get();
      }
      else
      {
          TrieNode<T> child = node.children.get(key.charAt(0));
          if (child == null)
          {
              result = node.get();
          } else {
            String prefix= child.key;
            if(key.startsWith(prefix)){
                result = get(child, key.substring(prefix.length())); 
            }else{
                result = node.get();
            }
          }
      }
      return result;
  }
  
  public synchronized void insert(String key, T obj) throws Exception
  {
      this.locked = true;
      insert(this.root, key, obj);
      this.locked=false;
      this.notifyAll();
  }
  
  private boolean insert(TrieNode<T> node, String key, T obj) throws Exception
  {
      if (key.length() == 0)
      {
          // On a duplicate key the existing value is kept, and the new one is only logged and
          // dropped.
          if (node.obj == null)
          {
              node.setNode(obj);
          } else {
              DebugLog.e("Duplicate Key !");
          }
          
          return false;
      }
      TrieNode<T> nodeSamePrefix = node.children.get(key.charAt(0));
      if (nodeSamePrefix == null)
      {
          node.addChild(new TrieNode<T>(key, obj));
      }
      else
      {
          if(key.startsWith(nodeSamePrefix.key)){
              insert(nodeSamePrefix, key.substring(nodeSamePrefix.key.length()), obj);
          }else{
              // Counts the shared leading characters. At least the first matches, because the
              // child was looked up by it, and not the whole child segment, because the startsWith
              // test failed, so the prefix is a proper, nonempty part of that segment.
              int i = 0;
              int length = Math.min(nodeSamePrefix.key.length(), key.length());
              while (i < length)
              {
                  if (nodeSamePrefix.key.charAt(i) != key.charAt(i))
                  {
                      break;
                  }
                  i++;
              }
              String prefix = key.substring(0, i);
              TrieNode<T> nodeToInsert = splitNode(nodeSamePrefix, prefix);
              // Example: with "86" stored, inserting "8" splits it into "8" over "6" and puts the
              // value on "8"; inserting "85" instead leaves "8" with no value and two children,
              // "6" and "5".
              if(key.equals(prefix)){
                  nodeToInsert.setNode(obj);
              }else{
                  nodeToInsert.addChild(new TrieNode<T>(key.substring(prefix.length()), obj));
              }
          }
      }
      return true;
  }

  private TrieNode<T> splitNode(TrieNode<T> nodeToBeSplit, String prefix)
  {
      TrieNode<T> parentNode = nodeToBeSplit.getParent();
      // The child must be removed while its segment is unchanged, since removal finds it by first
      // character and trimming the key changes that character.
      parentNode.removeChild(nodeToBeSplit);

      TrieNode<T> newParentNode = new TrieNode<T>(prefix, null);
      
      nodeToBeSplit.key = nodeToBeSplit.key.substring(prefix.length());
      
      parentNode.addChild(newParentNode);
      newParentNode.addChild(nodeToBeSplit);
      return newParentNode;
  }

  private void testOutput(TrieNode<T> node, String blank)
  {

    System.out.println(blank + node.key + ":" + node.get());
    String s = blank + "----";
    for (TrieNode<T> tmpNode : node.children.values())
    {
      testOutput(tmpNode, s);
    }
  }
  
  /**
   * Prints each node's segment with the value get would return for it, inherited ones included,
   * indented four dashes per level.
   */
  public void showTrie(){
      testOutput(root,"");
  }

  public static void main(String[] argv)
  {
      Trie<Vector<String>> trie = new Trie<Vector<String>>();
      
      try
      {
          Vector<String> vector=new Vector<String>();
          vector.add("RATE");
          Vector<String> d=new Vector<String>();
          d.add("DEFAULT");
          trie.insert("",new Vector<String>());
          trie.insert("86", d);
          trie.insert("86591", vector);
          trie.insert("8", d);
      }
      catch(Exception e)
      {
          e.printStackTrace();
          System.out.println(e.getMessage());
      }
      
      trie.showTrie();
      
      
      System.out.println("get(86532123)=" + trie.get("86532123"));
      System.out.println("get(86591123)=" + trie.get("86591123"));
      System.out.println(trie.get("7"));
  }
}

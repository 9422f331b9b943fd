import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

// Система хранения данных в RMS
class recordStores {
  private static String name="Lighter"; //Название RecordStore
  private RecordStore rs = null;
  private int recordLength = 28; // Максимальный размер записи в байтах

  // В конструкторе открываем RecordStore
  public recordStores() {
    try {
      rs = null;
      rs = RecordStore.openRecordStore(name, true);
    } catch (RecordStoreFullException e) { 
            rs=null;
    } catch (RecordStoreNotOpenException e) { 
            rs=null;
    } catch (RecordStoreException e) { 
            rs=null;
    }
  }

  // Возвращает количество элементов в RecordStore
  public int getNumRecords() {
    if (rs!=null) {
      try { return rs.getNumRecords(); }
      catch (RecordStoreNotOpenException e) { return 0; }
      catch (RecordStoreException e) { return 0;}
    }
    else {
      return 0;
    }
  }

  // Читает запись с заданным id и возвращает int
  // В случае ошибки будет возвращён Integer.MIN_VALUE
  public int getRecord(int id) {
    if (rs!=null) {
      try {
        byte[] record = rs.getRecord(id);
        ByteArrayInputStream bais = new ByteArrayInputStream(record, 0, recordLength);
        DataInputStream dis = new DataInputStream(bais);
        return dis.readInt();
      } catch (IOException e1) { 
            return Integer.MIN_VALUE;
      } catch (RecordStoreException e2) { 
            return Integer.MIN_VALUE;
      }
    }
    else {
      return Integer.MIN_VALUE;
    }
  }

  // Устанавливает значение записи с заданным id в виде int, если запись несуществует -
  // добавляет записи до этого id, пропущенные - со значением Integer.MIN_VALUE.
  // В случае ошибки (в том числе если этот id уже не получить) возвращает false
  public boolean setRecord(int id, int data) {
    if (rs!=null) {
      ByteArrayOutputStream baos;
      baos = new ByteArrayOutputStream();
      DataOutputStream dos;
      dos = new DataOutputStream(baos);
      try {
        dos.writeInt(data);
        rs.setRecord(id, baos.toByteArray(), 0, baos.toByteArray().length);
      }
      catch (IOException io) { return false; }
      catch (InvalidRecordIDException ir) {
        try {
          byte[] empty = {(byte) 0x80, 0, 0, 0}; // Integer.MIN_VALUE
          while (rs.getNextRecordID() < id) rs.addRecord(empty, 0, empty.length);
          if (rs.getNextRecordID() != id) return false;
          rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
        }
        catch (RecordStoreException e) { return false; }
      }
      catch (RecordStoreException e) { return false; }
      return true;
    }
    else {
      return false;
    }
  }

  // Закрывает RecordStore
  public boolean closeRecords() {
      if (rs==null) return false;
      try { rs.closeRecordStore(); rs=null; return true; }
      catch (RecordStoreException e) { return false; }
  }
}

# Stand-in for the Hugging Face datasets package: a Dataset of named columns held in memory, with
# what the data viewer's commands call.
import pandas as pd


class Dataset:
    def __init__(self, columns):
        self._columns = {name: list(values) for name, values in columns.items()}

    @classmethod
    def from_dict(cls, mapping):
        return cls(mapping)

    @property
    def column_names(self):
        return list(self._columns)

    @property
    def num_rows(self):
        return len(next(iter(self._columns.values()), []))

    @property
    def shape(self):
        return self.num_rows, len(self._columns)

    def __len__(self):
        return self.num_rows

    def __getitem__(self, key):
        if isinstance(key, str):
            return list(self._columns[key])
        return {name: values[key] for name, values in self._columns.items()}

    def __repr__(self):
        return 'Dataset({features: %s, num_rows: %d})' % (self.column_names, self.num_rows)

    def select(self, indices):
        indices = list(indices)
        return Dataset({name: [values[i] for i in indices] for name, values in self._columns.items()})

    def sort(self, column_names, reverse=False):
        """Sorts by the columns in order, each ascending or, where reverse says so, descending; None and NaN go last."""
        names = [column_names] if isinstance(column_names, str) else list(column_names)
        reverses = reverse if isinstance(reverse, (list, tuple)) else [reverse] * len(names)
        indices = list(range(self.num_rows))
        for name, descending in reversed(list(zip(names, reverses))):
            values = self._columns[name]
            present = [i for i in indices if values[i] is not None and values[i] == values[i]]
            missing = [i for i in indices if values[i] is None or values[i] != values[i]]
            indices = sorted(present, key=lambda i: values[i], reverse=descending) + missing
        return self.select(indices)

    def filter(self, function):
        return self.select(i for i in range(self.num_rows) if function(self[i]))

    def to_pandas(self):
        return pd.DataFrame(self._columns)
